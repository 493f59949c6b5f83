/*
 * Adapter behind a horizontal quick-options bar where each entry in items becomes one icon, and
 * its name picks the drawable, the click tag and the action. Binding stores a tag and listeners on
 * each icon, and onClick dispatches on that tag to an action, usually an event posted on the
 * global bus, then logs an analytics click. A promo entry (pre_app) is inserted once
 * PremiumIconHandler, started through registerListener, calls onPremiumIconReady; the stored
 * extras and appAttrib then drive how it is bound and what its click posts. The cleaner entry
 * carries a red bubble with the used-memory percentage, hidden for six hours after the cleaner
 * runs, using a time kept under "last_click" in default shared preferences.
 */
package ui.qob;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privolor.data.AppAttrib;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;
import com.privolor.keyboard.ui.widget.RalsaVexBar;

import app.logging.CrashLogger;
import app.navigation.Navigator;
import app.util.CooldownTimer;
import app.util.GlobalEventBus;
import analytics.AnalyticsEvent;
import stats.Stats;
import pelnozo.PremiumIconHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class QobRecyclerAdapter extends RecyclerView.Adapter<QobRecyclerAdapter.IconViewHolder> implements View.OnClickListener, View.OnTouchListener, PremiumIconHandler.PremiumIconListener {
    /**
     * The list object passed to the constructor and handed out by getItems; promo insertion and
     * removal change it in place, so any holder of the reference sees those changes.
     */
    ArrayList<RalsaVexBar.OptionKind> items;
    Context context;
    /**
     * The three bubble fields are assigned only while a cleaner row is being bound, and always
     * point at the most recently inflated bubble; updateBubble and runCleaner use them, so a
     * cleaner row must have been bound first.
     */
    View bubbleView;
    TextView percentageText;
    View bubbleLayout;
    /**
     * A single LayoutParams instance shared by the root layout of every row.
     */
    FrameLayout.LayoutParams iconLayoutParams;
    int iconHeight;
    /**
     * Cached used-memory percentage; 0 means "not computed", which makes updateBubble query the
     * system again.
     */
    int memoryPercent = 0;
    /**
     * Promo description received in onPremiumIconReady: its "type" string selects the promo look
     * and the event payload, and "url" is the image to load; while it is null the pre_app row
     * binds nothing.
     */
    Bundle extras;
    AppAttrib appAttrib;

    /**
     * Keeps the caller's list by reference and reads icon dimensions at once, so the context must
     * already give access to resources.
     */
    public QobRecyclerAdapter(ArrayList<RalsaVexBar.OptionKind> items, Context context) {
        this.items = items;
        this.context = context;
        initLayoutParams();
    }

    private void openBrowser() {
        try {
            Uri webpage = Uri.parse("http://www.google.com");
            Intent i = new Intent(Intent.ACTION_VIEW, webpage);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not itself an
            // activity; any failure is only recorded with CrashLogger.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
    }

    private void openClipboard() {
        // Event code 7 is posted on the shared bus; the subscriber decides what it opens.
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(7));
    }

    private void openGifs() {
        try {
            // The GIF panel opens only with a network connection; without one the user gets a
            // toast instead.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                NetworkUtils.showNoInternetToast(context);
            } else {
                InputViewController.getInstance().showEmojiPanel();
            }
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
    }

    private void openBoomText() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(8));
    }

    private void openThemes() {
        Navigator.openMainActivityClearTop(context);
    }


    /**
     * The event carries code 2 with the promo type and appAttrib; a type outside the four cases,
     * or null extras, posts nothing, yet the icon is still removed, the 24-hour cooldown still
     * starts and the handler still advances.
     */
    private void openPreApp() {
        if (extras != null) {
            switch (extras.getString("type")) {
                case "wallpaper_app":
                    GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(2, "wallpaper_app", appAttrib));
                    break;
                case "native":
                    GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(2, "native", appAttrib));
                    break;
                case "keyboard_theme":
                    GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(2, "keyboard_theme", appAttrib));
                    break;
                case "wallpaper_theme":
                    GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(2, "wallpaper_theme", appAttrib));
                    break;
            }
        }
        removePromoIcon();

        //set cooldown for promo icon
        final CooldownTimer timer = new CooldownTimer(context, "premium_icon_clicked_cooldown", TimeUnit.HOURS.toMillis(24));
        // Started after the icon is removed so the promo stays away for 24 hours under the
        // "premium_icon_clicked_cooldown" key.
        timer.start();
        PremiumIconHandler.advanceCase(context);
    }

    private void openRemoveAds() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(10));
    }


    public static void sendEvent(Bundle bundle) {
        AnalyticsEvent.logEventWithParams(Stats.StatEvents.QUICK_OPTIONS_BAR, bundle);
    }

    /**
     * Builds a square iconHeight by iconHeight box with the between-icons margin on the left and
     * right only.
     */
    private void initLayoutParams() {
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.quickapps_icon_height);
        iconLayoutParams = new FrameLayout.LayoutParams(iconHeight, iconHeight);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_between_icons);
        iconLayoutParams.setMargins(margin, 0, margin, 0);
    }


    @Override
    public void onPremiumIconReady(Bundle extras, AppAttrib attrib) {
        this.extras = extras;
        this.appAttrib = attrib;
        try {
            int pos = items.size();
            int removeAdsIndex = items.indexOf(RalsaVexBar.OptionKind.removeAdsOption);
            int cleanerIndex = items.indexOf(RalsaVexBar.OptionKind.cleanerOption);
            // Only an index above 0 counts, so a missing option (-1) or one at the very front
            // leaves pos at the end of the list.
            if (removeAdsIndex > 0) {
                pos = removeAdsIndex;
            } else if (cleanerIndex > 0) {
                pos = cleanerIndex;
            }
            items.add(pos, RalsaVexBar.OptionKind.preAppOption);
            notifyDataSetChanged();
        } catch (Exception ex) {
            CrashLogger.recordException(ex);
            Log.e("QobRecyclerAdapter", "iconReady", ex);
        }
        // send event
        showPromoIcon(extras);
    }


    /**
     * The handler calls onPremiumIconReady on this adapter once a promo is ready.
     */
    public void registerListener(PremiumIconHandler premiumIconHandler){
        premiumIconHandler.start(this);
    }


    /**
     * Used percent is 100 minus the truncated available percent. Example: 1.5 GB available of 4 GB
     * total gives 37.5, cast to 37, so 63 is stored in memoryPercent and returned. On any
     * exception it returns 0 and leaves the cached value unchanged.
     */
    protected int getMemoryPercent() {
        long availableMem;
        long totalMem;
        int availablePercent;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            availableMem = memoryInfo.availMem;
            totalMem = memoryInfo.totalMem;
            availablePercent = (int) ((((double) availableMem) / ((double) totalMem)) * 100.0d);
            memoryPercent = 100 - availablePercent;
            return memoryPercent;
        } catch (Exception e) {
            Log.d("RalsaVexBar", "MemoryCheck error");
            return 0;
        }
    }


    public ArrayList<RalsaVexBar.OptionKind> getItems() {
        return items;
    }


    protected SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Codes are 2 for pre_app, 1 for cleaner and 0 otherwise; onCreateViewHolder inflates one
     * layout for all of them, but distinct types keep RecyclerView from recycling a promo or
     * cleaner holder, with its changed visibilities and added bubble, into another option.
     */
    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).name) {
            case "pre_app":
                return 2;
            case "cleaner":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Formats the current time at second precision in the default zone and parses it back, so
     * milliseconds are dropped before dividing by 1000. Example: 12:00:05.750 becomes
     * 12:00:05.000, i.e. whole epoch seconds. It returns 0 if parsing fails.
     */
    public Long currentTimeSeconds() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        String formattedDate = df.format(new Date());
        Long timeSeconds = 0L;
        try {
            timeSeconds = df.parse(formattedDate).getTime();
            timeSeconds = timeSeconds / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeSeconds;
    }

    /**
     * Epoch seconds written by saveLastClick when the cleaner runs; 0 if it has never run.
     */
    public long getLastClick() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("last_click", 0);
    }

    /**
     * Once memoryPercent is non-zero this reuses the cached value instead of querying again. The
     * bubble shows when the cleaner has never run or more than six hours have passed since it did.
     * Example: last click at 1000 s hides it up to 22600 s and shows it from 22601 s.
     */
    public void updateBubble() {
        String percent;
        if (memoryPercent != 0) {
            percent = String.valueOf(memoryPercent);
        } else {
            percent = String.valueOf(getMemoryPercent());
        }
        long last_click = getLastClick();
        if (last_click == 0) {
            bubbleLayout.setVisibility(View.VISIBLE);
            // Text is replaced only when it differs from what is already shown.
            if (!percent.equals(percentageText.getText())) {
                percentageText.setText(percent);
            }
        } else {
            long cur = currentTimeSeconds();
            int sixHours = 6 * 3600;
            if (cur > (getLastClick() + sixHours)) {
                bubbleLayout.setVisibility(View.VISIBLE);
                if (!percent.equals(percentageText.getText())) {
                    percentageText.setText(percent);
                }
            } else {
                bubbleLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        RalsaVexBar.OptionKind optionKind = items.get(position);
        holder.rootLayout.setLayoutParams(iconLayoutParams);
        switch (optionKind.name) {
            case "themes":
                boolean isThemesIconClicked = RalsaVexBar.isThemesIconClicked(context);
                int drawable = isThemesIconClicked ? R.drawable.ic_themes : R.drawable.ic_themes_color;
                holder.icon.setImageDrawable(context.getResources().getDrawable(drawable));
                holder.icon.setTag("themes");
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "pre_app":
                if (extras == null)
                    break;
                // All five promo parts start hidden and only those the type needs are shown;
                // images loaded by Glide become visible only in onResourceReady.
                holder.frameLayout.setVisibility(View.INVISIBLE);
                holder.previewPhoto.setVisibility(View.INVISIBLE);
                holder.themeIcon.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.greyCircle.setVisibility(View.INVISIBLE);
                switch (extras.getString("type")) {
                    case "wallpaper_app":
                        // Static wave icon, resized to the live-wallpaper dimension and centered
                        // in the row.
                        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wave_wallpaper_icon));
                        holder.greyCircle.setVisibility(View.VISIBLE);
                        int dimen = context.getResources().getDimensionPixelOffset(R.dimen.live_wallpaperapp_icon_icon);
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimen, dimen);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        holder.icon.setLayoutParams(layoutParams);
                        holder.icon.setVisibility(View.VISIBLE);
                        break;
                    case "native":
                        holder.greyCircle.setVisibility(View.VISIBLE);
                        // The animation is a background drawable, so it is read back from the view
                        // and started right after being set.
                        holder.icon.setBackgroundResource(R.drawable.surprise_qob_animation);
                        holder.icon.setVisibility(View.VISIBLE);
                        AnimationDrawable frameAnimation = (AnimationDrawable) holder.icon.getBackground();
                        frameAnimation.start();
                        break;
                    case "keyboard_theme":
                        int frame_dimen = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_theme_icon_qob);
                        final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(frame_dimen, frame_dimen);
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                        int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_for_icon);
                        holder.themeIcon.setPadding(0, 0, margin, margin);
                        holder.themeIcon.setLayoutParams(layoutParams2);
                        // On load failure the promo is removed and the handler moves on to its
                        // next case; returning false in both callbacks leaves Glide's own handling
                        // of the target in place.
                        Glide.with(context).load(extras.getString("url")).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                removePromoIcon();
                                PremiumIconHandler.advanceCase(context);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache, boolean isFirstResource) {
                                holder.greyCircle.setVisibility(View.VISIBLE);
                                holder.themeIcon.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(holder.themeIcon);
                        break;
                    case "wallpaper_theme":
                        int frameIconDimen = context.getResources().getDimensionPixelOffset(R.dimen.frame_for_icon_icon);
                        final RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(frameIconDimen, frameIconDimen);
                        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
                        margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_for_icon);
                        // The frame and the preview photo get separate centered sizes; the preview
                        // is visible at once but the frame and grey circle appear only after the
                        // image loads.
                        holder.framePhoto.setLayoutParams(layoutParams3);
                        int photo_dimen = context.getResources().getDimensionPixelOffset(R.dimen.live_wallpaperapp_icon_icon);
                        final RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(photo_dimen, photo_dimen);
                        layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
                        holder.previewPhoto.setLayoutParams(layoutParams4);
                        holder.previewPhoto.setVisibility(View.VISIBLE);
                        Glide.with(context).load(extras.getString("url")).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                removePromoIcon();
                                PremiumIconHandler.advanceCase(context);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache, boolean isFirstResource) {
                                holder.greyCircle.setVisibility(View.VISIBLE);
                                holder.frameLayout.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(holder.previewPhoto);

                        break;
                }
                // The promo listens for clicks on the whole root layout rather than the icon, and
                // has no touch listener, so it is not dimmed on press.
                holder.rootLayout.setTag("pre_app");
                holder.rootLayout.setOnClickListener(this);
                break;
            case "gifs":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.gif_icon));
                holder.icon.setTag(optionKind.name);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "browser":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.browser_icon));
                holder.icon.setTag("browser");
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "clipboard":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.clipboard_icon_qob));
                holder.icon.setTag("clipboard");
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "cleaner":
                // Errors while building the bubble are only logged, leaving the row without a
                // working bubble or click.
                try {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.memoryclean_icon));
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A rebound holder still has the bubble from its last bind; removing it by tag
                    // stops bubbles from stacking.
                    View oldBubble = holder.rootLayout.findViewWithTag("red_bubble");
                    if (oldBubble != null) {
                        holder.rootLayout.removeView(oldBubble);
                    }
                    // Inflated with attachToRoot false so the parent supplies layout params, then
                    // added explicitly.
                    bubbleLayout = layoutInflater.inflate(R.layout.red_bubble, holder.rootLayout, false);
                    bubbleLayout.setTag("red_bubble");
                    percentageText = bubbleLayout.findViewById(R.id.percentage);
                    bubbleView = bubbleLayout.findViewById(R.id.bubble);
                    holder.rootLayout.addView(bubbleLayout);
                    int dimen = context.getResources().getDimensionPixelOffset(R.dimen.quickapps_circle);
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimen, dimen);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    bubbleLayout.setLayoutParams(layoutParams);
                    // Needs bubbleLayout and percentageText assigned above before it can set
                    // visibility and text.
                    updateBubble();
                    holder.icon.setTag("cleaner");
                    // The cleaner gets no touch listener, so its icon is not dimmed on press.
                    holder.icon.setOnClickListener(this);
                } catch (Exception e) {
                    Log.d("Qob", "onBindViewHolder", e);
                }
                break;
            case "remove_ads":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_adfree_qob));
                holder.icon.setTag("remove_ads");
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "boom_text":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.qob_hi));
                holder.icon.setTag("boom_text");
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
        }


    }


    // Create new views (invoked by the layout manager)
    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // The view type is ignored; every option uses the same item layout.
        View root = LayoutInflater.from(context).inflate(R.layout.qob_item_layout, parent, false);
        return new IconViewHolder(root);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class IconViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView icon, themeIcon, greyCircle, previewPhoto, framePhoto;
        public RelativeLayout frameLayout;

        public IconViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.root_layout);
            icon = v.findViewById(R.id.icon);
            greyCircle = v.findViewById(R.id.grey_circle);
            previewPhoto = v.findViewById(R.id.previewPhoto);
            frameLayout = v.findViewById(R.id.frameLayout);
            themeIcon = v.findViewById(R.id.keyboardThemeIcon);
            framePhoto = v.findViewById(R.id.framePhoto);
        }
    }

    /**
     * Posts event code 1, saves the current epoch seconds as the last click and hides the bubble
     * immediately; updateBubble keeps it hidden for the next six hours.
     */
    protected void runCleaner() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(1));
        saveLastClick(currentTimeSeconds());
        bubbleLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        // The tag was stored during binding, so every case here must match a string set in
        // onBindViewHolder.
        String tag = (String) v.getTag();
        switch (tag) {
            case "clipboard":
                openClipboard();
                logClick("clipboard");
                break;
            case "themes":
                RalsaVexBar.setThemesIconClicked(context);
                openThemes();
                logClick("themes");
                break;
            case "pre_app":
                openPreApp();
                logClick("pre_app");
                break;
            case "gifs":
                openGifs();
                logClick("gifs");
                break;
            case "browser":
                openBrowser();
                logClick("browser");
                break;
            case "cleaner":
                runCleaner();
                logClick("cleaner");
                break;
            case "remove_ads":
                openRemoveAds();
                logClick("remove_ads");
                break;
            case "boom_text":
                openBoomText();
                logClick("boom_text");
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Press feedback: alpha 125 on down, back to 255 on up or cancel. It assumes the view is
        // an ImageView, which holds because it is attached only to holder.icon. Returning false
        // lets the click listener still receive the tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((ImageView) view).setImageAlpha(125);
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ((ImageView) view).setImageAlpha(255);
                view.invalidate();
                break;
            }
        }

        return false;
    }

    public void saveLastClick(long time) {
        SharedPreferences prefs = getPrefs(context);
        // apply() writes the preference in the background without blocking the UI thread.
        prefs.edit().putLong("last_click", time).apply();
    }

    public void logClick(String iconTag) {
        Bundle params = new Bundle();
        params.putString("icon", iconTag);
        params.putString("action", "click_icon");
        AnalyticsEvent.logEventWithParams(Stats.StatEvents.QUICK_OPTIONS_BAR, params);
    }

    /**
     * The position is read before removal so the notifications point at the old slot; remove drops
     * the first matching entry. Without a promo in the list, pos is -1 and the list is unchanged.
     * Exceptions from the notifications are swallowed.
     */
    public void removePromoIcon() {
        int pos = items.indexOf(RalsaVexBar.OptionKind.preAppOption);
        items.remove(RalsaVexBar.OptionKind.preAppOption);
        try {
            notifyItemRemoved(pos);
            // Rebinds from the removed slot onward so the following rows show their new positions.
            notifyItemRangeChanged(pos, items.size());
        } catch (Exception ignored) { }
    }

    public void showPromoIcon(Bundle extras) {
        Bundle params = new Bundle();
        params.putString("icon", "promo");
        params.putString("action", "show_promo_icon");
        // The caller must pass non-null extras; the promo type goes into the analytics event.
        params.putString("promo_type", extras.getString("type"));
        sendEvent(params);
    }
}
