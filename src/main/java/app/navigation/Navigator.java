/*
 * Collects static entry points that move the user between screens, activities, other apps and
 * store pages, and that show the app's dialogs. In-app screen changes are not done directly:
 * NavigationEvent objects and user-action records are posted to GlobalEventBus for a listener to
 * act on, with screen arguments carried in a Bundle. External targets are reached through view
 * intents, with a fallback when the preferred target is missing, and some store openings can go
 * through an interstitial ad first. Dialog helpers inflate a layout, wire its buttons to close the
 * dialog and then run optional callbacks, and log analytics events.
 */
package app.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookInterstitialId;
import com.privolor.app.AppState;
import com.privolor.data.App;
import com.privolor.data.AppAttrib;
import com.privolor.data.ConfigManager;
import com.privolor.data.ConfigResponse;
import com.privolor.data.NotificationApp;
import com.privolor.data.PackageName;
import com.privolor.feature.Config;
import com.privolor.feature.ImageQualityFilter;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ThemeActivationActivity;
import com.privolor.keyboard.ui.activity.EnableKeyboardActivity;
import com.privolor.navigation.Screen;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.receiver.ProxyReceiver;
import com.privolor.statistics.UserActions;
import com.privolor.ui.activity.BaseActivity;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.anim.AnimationDrawableHelper;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;
import callback.ActionCallback;
import app.callback.BundleProvider;
import app.history.ThemeOfDayHistory;
import app.logging.CrashLogger;
import app.settings.ThemeDiskManager;
import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.theme.ThemeApp;
import app.util.AppUtils;
import app.util.Callback2;
import app.util.GlobalEventBus;
import app.util.StringUtils;

public class Navigator {

    /**
     * Restarts MainActivity with CLEAR_TOP, which removes any activities above an existing
     * instance, and forwards the current AppState session values as extras so MainActivity
     * receives them again.
     */
    public static void openMainActivity(Activity activity) {
        Intent intentMain = new Intent(activity, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // performing pass through
        intentMain.putExtra("session_count", AppState.getInstance().sessionCount);
        // The open-context extra is keyed by the simple class name of openContext and holds its
        // name(); openContext must be non-null here or this line throws.
        intentMain.putExtra(AppState.getInstance().openContext.getClass().getSimpleName(), AppState.getInstance().openContext.name());
        intentMain.putExtra("theme_name", AppState.getInstance().requestedThemeName);
        intentMain.putExtra("intent_type", AppState.getInstance().intentType);
        activity.startActivity(intentMain);
    }

    /**
     * Does nothing for a short name that StringUtils.isEmpty rejects. The activity is started for
     * result with request code 1001, so its result comes back to the calling activity's
     * onActivityResult under that code.
     */
    public static void openThemeActivation(Activity activity, String themeShortName, boolean isCalledFromDeeplink) {

        if (StringUtils.isEmpty(themeShortName))
            return;

        Intent intent = new Intent(activity, ThemeActivationActivity.class);
        intent.putExtra("extra_theme_shortname", themeShortName);
        intent.putExtra("extra_called_from_deeplink", isCalledFromDeeplink);
        activity.startActivityForResult(intent, 1001);
    }

    public static void visitFacebookPage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                // open facebook page using modal deeplink
                String uri = "fb://facewebmodal/f?href=" + "https://www.facebook.com/" + "examplepage";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.facebook.katana");
                context.startActivity(intent);
            } else {
                // open facebook page using old deeplink
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/" + "examplepage"));
                intent.setPackage("com.facebook.katana");
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
            // open facebook page in browser
            try {
                // Reached when the Facebook app is not installed (NameNotFoundException) or no
                // activity handles the deep link; falls back to any browser, and a failure there
                // is only logged.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://facebook.com/" + "examplepage")));
            } catch (Exception ee) {
                Log.e("Navigation", "visitFacebookPage", ee);
            }
        }
    }

    /**
     * Resolves a theme short name from one of two sources chosen by detailSource and opens its
     * store page; any other source, or a source with no usable data, launches nothing and returns
     * false.
     */
    public static boolean openPremiumAppStore(Context context, BaseDetailFragment.DetailSource detailSource) {
        String shortname = null;
        if (BaseDetailFragment.DetailSource.PREMIUM_APP_QM_MAIN.equals(detailSource)) {
            ConfigResponse.PremiumApp premiumApp = ConfigManager.getSavedPremiumApp(context);
            if (premiumApp.hasData()) {
                shortname = premiumApp.shortname;
            }
        } else if (BaseDetailFragment.DetailSource.PREMIUM_APP_QM_LOCAL.equals(detailSource)) {
            // Uses the entry at index 1 of the saved theme-of-day history.
            NotificationApp app = ThemeOfDayHistory.load(context).getAppWithIndex(1);
            if (app.isValid()) {
                shortname = app.shortname;
            }
        }
        if (shortname != null) {
            // The referrer is URL-encoded inside the query: %3D and %26 decode to = and &, and
            // %252B decodes once to %2B. For PREMIUM_APP_QM_MAIN the medium becomes
            // premium_app_qm_main.
            Uri uri = Uri.parse("market://details?id=com.privolor.keyboard.theme." + shortname
                    + "&referrer=utm_source%3D" + context.getPackageName()
                    + "%26utm_medium%3D" + detailSource.name().toLowerCase()
                    + "%26utm_term%3Dkeyboard%252Bsettings");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // NEW_TASK lets this intent start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static final Uri buildStoreUri(String pkgNm, String param) {
        if (pkgNm == null) {
            CrashLogger.recordException(new RuntimeException("no package name for wholeThemeReset store uri"));
            return null;
        }
        String uriString = "http://play.google.com/store/apps/details?id=" + pkgNm;
        Uri uri = Uri.parse(param == null ? uriString : uriString + "&" + param);
        return uri;
    }

    //----------------------------------------------- BUS -------------------------------------------------------

    public static void postScreen(Screen screen) {
        // The event carries no bundle, so getBundle on the receiving side returns null.
        GlobalEventBus.getBus().post(new NavigationEvent(screen));
    }

    public static void postNavigationEvent(NavigationEvent event) {
        GlobalEventBus.getBus().post(event);
    }


    //----------------------------------------- Launcher --------------------------------------------------------

    /**
     * Launches an activity (package) given its package name.
     *
     * @return true if a launch intent was found and started
     */
    public static boolean launchPackage(Context context, String packageName) {

        // A null launch intent means the package has no launchable entry or is not installed; any
        // exception while starting is logged and also yields false.
        final PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false; // no launch intent for this package
            } else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Log.e("Navigation", e.getMessage(), e);
        }
        return false;
    }

    public static void openCategoryThemes(final String category) {


        // The provider's provide() runs inside the NavigationEvent constructor, so the bundle with
        // the category string is built before the event is posted.
        GlobalEventBus.getBus().post(new NavigationEvent(Screen.CategoryThemes, new BundleProvider() {
            @Override
            public Bundle fill(Bundle bundle) {
                bundle.putString("category", category);
                return bundle;
            }
        }));

        // A second event records the tap as a generic click for user-action statistics.
        GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.genericClick));
    }

    /**
     * Same as the keyboards variant with a null keyboard list, so no arg_keyboards_list argument
     * is added.
     */
    public static void openDetailScreen(final Context context, final String themeName, final BaseDetailFragment.DetailSource detailSource, final int sourcePosition, final String sourceDetail, final boolean hasLiveWallpaper) {
        openDetailScreenWithKeyboards(context, themeName, detailSource, sourcePosition, sourceDetail, hasLiveWallpaper, null);
    }

    public static void openDetailScreenWithKeyboards(final Context context, final String themeName, final BaseDetailFragment.DetailSource detailSource, final int sourcePosition, final String sourceDetail, final boolean hasLiveWallpaper, final List<AppAttrib> keyboards) {
        // When skipping the detail page is enabled, no screen is opened: the download starts once
        // a bus listener answers the BooleanHolder, and that answer is passed on to doDownloadFree
        // as the ad flag.
        if (Config.DETAIL_SKIP_TO_STORE.isEnabled()) {

            // ask whether an ad can be shown before starting the download
            GlobalEventBus.getBus().post(new BaseActivity.BooleanHolder(new Callback2<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    Log.d("Navigation", "openDetailScreen canShowAd" + value);
                    BaseDetailFragment.doDownloadFree(context, themeName, detailSource.name(), sourcePosition, sourceDetail, "Navigation", value, hasLiveWallpaper);
                }
            }));
            return;
        }

        // With neither option enabled there is no detail screen to open, so this fails fast with a
        // RuntimeException.
        if (!Config.DETAIL_PAGE_VIDEO_FRAGMENT.isEnabled()) {
            throw new RuntimeException("Detail fragment is the only option");
        }

        // Themes that ReadTopNewJson cannot resolve stop here with a toast; nothing is posted or
        // logged.
        if (ReadTopNewJson.getThemeAllSources(PackageName.from(themeName)) == null) {
            Toast.makeText(context, "Keyboard theme not found", Toast.LENGTH_SHORT).show();
            return;
        }
        AnalyticsEvent.logLiveWallpaper(hasLiveWallpaper, "ThemeDetail", themeName);

        Bundle args = new Bundle();
        args.putString("themeName", themeName);
        // sourceSection holds the lowercased enum name, so PREMIUM_APP_QM_MAIN is stored as
        // premium_app_qm_main.
        args.putString("sourceSection", detailSource.name().toLowerCase());
        args.putInt("sourcePosition", sourcePosition);
        args.putString("sourceDetail", sourceDetail);
        if (keyboards != null) {
            // The list is copied into an ArrayList because putSerializable needs a Serializable
            // value and the List interface is not declared Serializable.
            args.putSerializable("arg_keyboards_list", new ArrayList<AppAttrib>(keyboards));
        }
        args.putBoolean("has_livewallpaper", hasLiveWallpaper);
        GlobalEventBus.getBus().post(new NavigationEvent(Screen.DetailTheme, args));
        // clickTheme is recorded only when the detail screen event was actually posted.
        GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.clickTheme));
    }

    /**
     * Builds the same arguments as openDetailScreenWithKeyboards but targets the
     * KeyboardWallpaperPairCarousel screen, and skips both Config checks, so it neither diverts to
     * the download nor throws.
     */
    public static void openKeyboardWallpaperCarousel(final Context context, final String themeName, final BaseDetailFragment.DetailSource detailSource, final int sourcePosition, final String sourceDetail, final boolean hasLiveWallpaper, final List<AppAttrib> keyboards) {

        if (ReadTopNewJson.getThemeAllSources(PackageName.from(themeName)) == null) {
            Toast.makeText(context, "Keyboard theme not found", Toast.LENGTH_SHORT).show();
            return;
        }
        AnalyticsEvent.logLiveWallpaper(hasLiveWallpaper, "ThemeDetail", themeName);

        Bundle args = new Bundle();
        args.putString("themeName", themeName);
        args.putString("sourceSection", detailSource.name().toLowerCase());
        args.putInt("sourcePosition", sourcePosition);
        args.putString("sourceDetail", sourceDetail);
        if (keyboards != null) {
            args.putSerializable("arg_keyboards_list", new ArrayList<AppAttrib>(keyboards));
        }
        args.putBoolean("has_livewallpaper", hasLiveWallpaper);
        GlobalEventBus.getBus().post(new NavigationEvent(Screen.KeyboardWallpaperPairCarousel, args));
        GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.clickTheme));
    }

    /**
     * Returns true only when the interstitial path finished without throwing; returns false when
     * no ad was requested or showing it failed, and in both of those cases the URI is still opened
     * here.
     */
    public static boolean openUriWithInterstitial(final Context context, FacebookInterstitialId interstitialId, final String source, final String targetName, String placementId, final Uri uri, final boolean adEnabled) {
        // An ad is requested only when the caller enables ads and AdManager reports an ad ready
        // for this interstitial id.
        boolean requestAd = adEnabled && AdManager.getInstance().isAnyAdReady(context, interstitialId);
        if (requestAd) {
            // callback still owed to the user; run on failure if it has not run yet
            Runnable pendingCallback = null;
            try {

                final Runnable openUriCallback = new Runnable() {
                    @Override
                    public void run() {
                        openUri(context, uri, source);
                    }
                };
                pendingCallback = openUriCallback;
                // With simultaneous launch enabled and the interstitial already loaded, the URI
                // opens right away and the ad is shown with a null callback; otherwise opening the
                // URI is handed to showInterstitial as its callback.
                boolean preloadedAd = Config.INTERSTITIAL_SIMULTANEOUS_LAUNCH.isEnabled() && AdManager.getInstance().isInterstitialLoaded(interstitialId);
                if (preloadedAd) {
                    openUriCallback.run();
                    pendingCallback = null;
                }
                AdManager.getInstance().showInterstitial(false, context, interstitialId, targetName, placementId, pendingCallback);

                return true;
            } catch (Exception e) {
                // pendingCallback is null here if the URI was already opened, which keeps it from
                // opening twice.
                CrashLogger.recordException(e);
                if (pendingCallback != null) {
                    pendingCallback.run();
                }
            }
        } else {
            openUri(context, uri, source);
        }
        return false;
    }

    /**
     * Either opens the live-wallpaper app by deep link, passing the short name in a bundle, or
     * opens its store page, depending on the config flag.
     */
    public static void openLiveWallpaper(final Context context, String shortName, BaseDetailFragment.DetailSource detailSource) {
        if (Config.LIVE_WALLPAPER_OPEN_WITH_DEEP_LINK.isEnabled()) {
            // package prefix without the trailing dot
            String pkg = "com.privolor.livewallpaper.".substring(0, 26);
            Bundle bundle = new Bundle();
            bundle.putString("shortName", shortName);
            AppUtils.openApp(context, pkg, detailSource.name(), bundle);
        } else {
            // Unlike openPremiumAppStore, the medium here is detailSource's string form without
            // lowercasing, and no utm_term is added.
            Uri uri = Uri.parse("market://details?id=com.privolor.livewallpaper." + shortName
                    + "&referrer=utm_source%3D" + context.getPackageName()
                    + "%26utm_medium%3D" + detailSource);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void showRateUs(final Activity activity, final String source) {
        showRateUsDialog(activity, source, null, null, null);
    }

    /**
     * All three callbacks are optional; the stars image and the rate button both run rateApp and
     * onRateUs. A null or finishing activity shows nothing, and any exception while building the
     * dialog is logged and no dialog appears.
     */
    public static void showRateUsDialog(final Activity activity, final String source,
                                        final ActionCallback onNoThanks, final ActionCallback onMaybeLater, final ActionCallback onRateUs) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        try {
            // The inflater comes from the application context, while the builder uses the activity
            // with the materialDialog style.
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.materialDialog);
            dialogBuilder.setCancelable(true);
            View dialogView = inflater.inflate(R.layout.rateus_dialog, null);
            final ImageView imgStars = (ImageView) dialogView.findViewById(R.id.imgFiveStars);
            AnimationDrawableHelper.showAnimation(imgStars, null, activity, AnimationDrawableHelper.BuiltInAnimations.RATING_5_STARS.getSpec());
            TextView txtRateUs = (TextView) dialogView.findViewById(R.id.txtRateUs);
            txtRateUs.setText(activity.getString(R.string.rateUsAppGenericName, activity.getString(R.string.app_name)));

            dialogBuilder.setView(dialogView);
            final AlertDialog dialog = dialogBuilder.create();
            // A transparent window background removes the default dialog frame so only what the
            // inflated layout draws is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Only the stars view is null-checked; the other views below are assumed to exist in
            // rateus_dialog, and a missing one throws into the catch.
            if (null != imgStars) {
                imgStars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        rateApp(source, activity);
                        if (null != onRateUs) {
                            onRateUs.callback();
                        }
                        AnalyticsEvent.logCategorizedEvent("Click", "RateStars", "Rate");
                    }
                });
            }

            dialogView.findViewById(R.id.noThanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first event records the choice against the caller's source; the second
                    // records the button in the shared Rate category.
                    AnalyticsEvent.logCategorizedEvent(source, "RATE_US", "NO");
                    dialog.cancel();
                    if (null != onNoThanks) {
                        onNoThanks.callback();
                    }
                    AnalyticsEvent.logCategorizedEvent("Click", "RateNo", "Rate");
                }
            });
            dialogView.findViewById(R.id.maybeLater).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvent.logCategorizedEvent(source, "RATE_US", "LATER");
                    dialog.cancel();
                    if (null != onMaybeLater) {
                        onMaybeLater.callback();
                    }
                    AnalyticsEvent.logCategorizedEvent("Click", "RateLater", "Rate");
                }
            });
            dialogView.findViewById(R.id.rateUs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    rateApp(source, activity);
                    if (null != onRateUs) {
                        onRateUs.callback();
                    }
                    AnalyticsEvent.logCategorizedEvent("Click", "RateNow", "Rate");
                }
            });

            dialog.show();
            // Logged only after show() returns without throwing.
            AnalyticsEvent.logCategorizedEvent("Click", "Show", "Rate");
        } catch (Exception e) {
            Log.e("Navigation", "openRateUs", e);
        }
    }

    /**
     * Opens the store rating page with no extra intent flags.
     */
    public static void rateApp(String source, Context context) {
        openStoreRating(source, context, 0);
    }

    /**
     * Logs the YES choice before trying to launch, so it is recorded even if no store activity
     * exists. The market URI is tried first; if no app handles it, the http store page opens with
     * only the caller's extra flags, and a failure there is not caught.
     */
    public static void openStoreRating(String source, Context context, int extraIntentFlags) {
        AnalyticsEvent.logCategorizedEvent(source, "RATE_US", "YES");
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT open the store as a separate document task
        // each time, not kept in history after the user leaves it; callers may OR in more flags.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | extraIntentFlags);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.addFlags(extraIntentFlags);
            context.startActivity(intent);
        }
    }

    /*opens the store page for ThemeOfDay, optionally behind an interstitial*/
    public static void openThemeOfDay(Context context, final String shortName, BaseDetailFragment.DetailSource detailSource) {
        // Here shortName is used as the full package id with no prefix added, and the referrer
        // medium is detailSource's string form.
        Uri uri = Uri.parse("market://details?id=" + shortName
                + "&referrer=utm_source%3D" + context.getPackageName()
                + "%26utm_medium%3D" + detailSource);
        if (Config.THEME_OF_DAY_OPEN_WITH_AD.isEnabled()) {
            // The ad path always asks for an ad; the return value is ignored, and
            // openUriWithInterstitial still opens the URI when no ad is ready or showing it
            // throws.
            openUriWithInterstitial(context, FacebookInterstitialId.getDefault(), "navigation", shortName, "theme_of_day", uri, true);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A null URI is ignored. resolveActivity is checked first so a URI that no app handles leaves
     * a breadcrumb instead of throwing ActivityNotFoundException; other exceptions are recorded
     * and not rethrown.
     */
    public static void openUri(final Context context, final Uri uri, final String source) {
        if (uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    CrashLogger.logBreadcrumb("Navigation", "Unable to resolve activity for uri " + uri);
                }
            } catch (Exception e) {
                CrashLogger.recordException(e);
            }
        }
    }


    /**
     * Opens MainActivity in a new task, clearing any existing task.
     */
    public static void openMainActivityClearTop(final Context context) {
        // A null context fails with IllegalArgumentException instead of a NullPointerException
        // further down.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task before MainActivity starts,
        // and NEW_TASK also allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * app must be a ThemeApp or the cast throws before any dialog is shown. The dialog has a title
     * and no message, and only the delete button runs the removal.
     */
    public static void confirmDeleteTheme(final Context context, App app) {
        final ThemeApp theme = (ThemeApp) app;
        Navigator.showDialog(context, R.layout.material_alert_delete_theme, context.getString(R.string.download_theme_delete_question), null, context.getString(R.string.delete_dict), new ActionCallback() {
            @Override
            public void callback() {
                // Whether the theme is active is captured before any deletion step, so the check
                // is not affected by the steps below and the default theme can be selected
                // afterwards.
                boolean themeWasActive = ThemeManager.getInstance(context).getCurrentTheme().equals(theme);

                // delete the theme's preferences
                theme.getPrefs().
                        edit().
                        clear().
                        apply();

                // Files are deleted after the prefs are cleared; a PackageRemovedEvent with a null
                // payload is then posted to bus listeners.
                ThemeDiskManager.getInstance().deleteCustomTheme(context, theme);
                GlobalEventBus.getBus().post(new ApkStatusListener.PackageRemovedEvent(null));

                ThemeManager2.getInstance().removeTheme(theme, "deleted wholeThemeReset ");
                if (themeWasActive) {
                    // Falls back to ThemeManager2's default theme only when the deleted theme was
                    // the current one.
                    ThemeManager.getInstance(context).selectTheme(ThemeManager2.getInstance().getDefaultTheme());
                }
                // The reinit event is posted last, after the theme list and the selection are
                // already updated.
                GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));

            }
        }, context.getString(R.string.cancel));
    }

    /**
     * The layout must contain txtTitle, txtMessage, btnNegative and btnPositive, or the lookups
     * below fail. A null message hides the message view and a null negative label hides that
     * button; the positive button is always shown. The dialog is already showing when its root
     * view is returned.
     */
    public static View showDialog(final Context context, final int layout, final String title, final String message, final String positive, final ActionCallback positiveCallback, final String negative) {

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        View dialogView = inflater.inflate(layout, null);

        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        if (message == null) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setText(message);
        }

        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);
        if (negative != null) {
            btnNegative.setText(negative);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative button only closes the dialog; it takes no callback.
                    dialog.cancel();
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }


        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        btnPositive.setText(positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback runs, so the callback runs with this
                // dialog already closed.
                dialog.cancel();
                if (positiveCallback != null) {
                    positiveCallback.callback();
                }
            }
        });

        dialog.show();

        return dialogView;
    }

    public static View showGenericDialog(final Context context, final String title, final String message, final String positive, final ActionCallback positiveCallback, final String negative) {
        // Same as showDialog with the generic alert layout.
        return showDialog(context, R.layout.material_alert_generic, title, message, positive, positiveCallback, negative);
    }

    /**
     * The dialog is built only after the preview bitmap load completes, inside its callback.
     * callback receives true when the get button is tapped and false when the dialog is cancelled.
     */
    public static void showRecommendedThemePopup(final Context context, final NotificationApp app, final Callback2<Boolean> callback) {
        AnalyticsEvent.logCategorizedEvent("Notification", "ShowPop", "RecommendedTheme");

        // Requests the _large variant of the preview image URL via ImageQualityFilter.
        String url = ImageQualityFilter.insertSuffix(app.preview, "_large");
        ImageHelper.loadBitmapAsync(context, url, new Callback2<Bitmap>() {
            @Override
            public void onResult(final Bitmap bitmap) {

                LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.materialDialog);
                dialogBuilder.setCancelable(true);
                View dialogView = inflater.inflate(R.layout.notification_app_dialog, null);

                ImageView preview = (ImageView) dialogView.findViewById(R.id.imgPreview);
                // A null bitmap means the large preview could not be loaded, so the app's cover
                // image is shown instead.
                if (bitmap != null) {
                    preview.setImageBitmap(bitmap);
                } else {
                    Bitmap bmp = ImageHelper.getBitmap(context, app.cover);
                    preview.setImageBitmap(bmp);
                }
                dialogBuilder.setView(dialogView);

                final AlertDialog dialog = dialogBuilder.create();

                Button getIt = (Button) dialogView.findViewById(R.id.btnGetFree);
                getIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsEvent.logCategorizedEvent("Notification", "ClickGetItNow", "RecommendedTheme");

                        // The tap is forwarded as a broadcast to ProxyReceiver with the app's
                        // short name.
                        v.getContext().sendBroadcast(ProxyReceiver.createIntent(v.getContext(), app.shortname));
                        // dismiss() rather than cancel() keeps the OnCancelListener from also
                        // firing, so on this path the callback gets only true.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });

                // Cancelling by back press or touching outside, allowed because the builder is
                // cancelable, reports false.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    public static void openEnableKeyboard(final Activity activity) {
        Intent intentMain = new Intent(activity, EnableKeyboardActivity.class);
        // NO_ANIMATION starts the activity without a transition.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intentMain);
    }

    public static void openMainWithFragment(Context context, String fragmentName) {
        openMainWithFragmentAndType(context, fragmentName, null);
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward with the activities above it removed; the
     * fragment name always goes in extra_fragment_name, while intent_type is added only for a
     * non-null type.
     */
    public static void openMainWithFragmentAndType(Context context, String fragmentName, String type) {
        Intent intentMain = new Intent(context, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMain.putExtra("extra_fragment_name", fragmentName);
        if (type != null) {
            intentMain.putExtra("intent_type", type);
        }
        context.startActivity(intentMain);
    }

    public static void openInputMethodSettings(Activity context) {
        final Intent langIntent = new Intent();
        langIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        langIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Request code 1234 routes the settings result back to this activity's onActivityResult,
        // and the override must follow the start call to replace its transition animation.
        context.startActivityForResult(langIntent, 1234);
        context.overridePendingTransition(R.anim.translate_in_from_left, R.anim.stay);
    }
}
