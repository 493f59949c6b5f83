/*
 * Shows the themes returned by ThemeManager2 as a two-column list in the quick menu, with an
 * add-theme card at the end and, once a native ad loads, an ad card in one of the first two slots.
 * buildAdapter turns the flat cards list into rows, and a click finds its card by the card's
 * stored 1-based position and applies that theme through one of two toggle paths, both ending in
 * resetTheme. A shared AppState lock is set before a toggle and cleared in resetTheme, so clicks
 * made while a theme is changing are dropped. Bus registration follows window attachment, and ad
 * loading is driven by the bus events received while attached.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.privolor.ad.AdCallback;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookQMBannerId;
import com.privolor.app.AppState;
import com.privolor.data.PackageName;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.TwoColumnCardData;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.fragment.FragmentLocal;
import com.privolor.ui.widget.VerticalMenuBarItem;

import analytics.AnalyticsEvent;

import callback.ActionCallback;
import app.events.Produce;
import app.logging.CrashLogger;
import app.navigation.Navigator;
import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.theme.ThemeApp;
import app.util.GlobalEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocalThemeListView extends FrameLayout implements AdapterView.OnItemClickListener {
    /**
     * Default shared preferences, handed to both toggle paths in clickAtPosition.
     */
    SharedPreferences prefs;
    /**
     * Flat card list in display order: one card per theme, then the add-theme card, with the ad
     * card inserted when pendingAd is set; rebuilt on each buildAdapter call.
     */
    private ArrayList<AppCard> cards;
    private GenericAdapter adapter;
    private ListView listView;
    /**
     * Ad that has finished loading; while it is non-null, every buildAdapter call places a card
     * for it at insertPosition.
     */
    private NativeAd pendingAd;
    /**
     * Either 0 or 1, picked at random when the ad loads, so the ad card is first or second in the
     * list.
     */
    private int insertPosition;
    /**
     * Ad that is loading or loaded; a new one is requested only when this is null or a refresh is
     * allowed.
     */
    private NativeAd nativeAd;

    public LocalThemeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocalThemeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from both constructors. Registration on the global bus happens in onAttachedToWindow
     * and is undone in onDetachedFromWindow.
     */
    protected void init(Context context) {

        Log.d("LocalThemeListView", "init");

        setBackgroundColor(getResources().getColor(R.color.keyboard_menu_page_bg_color));
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot true, so the layout becomes this view's child and
        // findViewById below can reach the list.
        inflater.inflate(R.layout.local_themes_grid_view, this, true);

        listView = (ListView) findViewById(R.id.listView);

        // add some padding
        View view = new View(getContext());
        // The spacer's height is padding_small; as a header it occupies list position 0, ahead of
        // the card rows.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.padding_small)));
        LinearLayout headerContainer = new LinearLayout(getContext());
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.addView(view);
        // The header is added before buildAdapter sets the adapter, the order older ListView
        // versions require.
        listView.addHeaderView(headerContainer);

        buildAdapter();
        listView.setOnItemClickListener(this);
        // The vertical bar is filled only when this config flag is enabled.
        if (Config.KEYBOARD_MENU_THEME_LIST_NAVBAR.isEnabled())
            setupVerticalBar();
    }

    /**
     * Receives keyboard toggle events from the global bus while attached; event.refresh decides
     * whether a fresh ad may replace the current one.
     */
    @Produce
    public void on(AdditionalKeyboardView.KeyboardToggleEvent event) {
        loadNativeAd(event.refresh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        GlobalEventBus.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        GlobalEventBus.getBus().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        clickAtPosition(position);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            Log.d("LocalThemeListView", "turning visible, refreshing adapter ");
        }
        // Runs on every visibility change, not only when turning visible; the log line is the only
        // part limited to the visible case.
        refreshAdapter();
    }

    private void clickAtPosition(int position) {

        Log.d("LocalThemeListView", "clickAtPosition " + position);

        // Matches on the card's stored position, not on a list index, and returns null when no
        // card carries that position.
        AppCard appCardData = findCardAtPosition(position);
        if (appCardData == null) {
            Log.e("LocalThemeListView", "no theme to click on");
            return;
        }

        Log.d("LocalThemeListView", "clickAtPosition appCardData " + appCardData.getPackageName());

        String packageName = appCardData.appAttrib.packageName;
        // A toggle already in progress holds the lock, so this click is dropped rather than
        // queued.
        if (AppState.getInstance().locked) {
            Log.d("LocalThemeListView", "clickAtPosition theme is changing, do nothing");
            return;
        }

        // Checked before the lock is taken, so this early return leaves nothing to release.
        if (appCardData.getPackageName() == null) {
            CrashLogger.recordException(new RuntimeException(" no package name for theme at position " + position));
            return;
        }

        // Taken before the toggle starts. It is released in resetTheme once the toggle completes
        // on the main thread, or at once when the theme is not found.
        AppState.getInstance().locked = true;
        AnalyticsEvent.logCategorizedEvent("APPLY", "APPLY_THEME", packageName);
        AnalyticsEvent.logCategorizedEvent("Click", "ApplyFromQM", packageName);

        // A null result means the package has no matching theme, so the lock is released and
        // nothing is applied.
        ThemeApp theme = ThemeManager2.getTheme(PackageName.from(packageName));
        if (theme == null) {
            Log.w("LocalThemeListView", "clickAtPosition - selected theme not found. Skipping.");
            AppState.getInstance().locked = false;
            return;
        }
        // The theme and the active package name are both recorded before either toggle path
        // starts.
        ThemeManager.getInstance(getContext()).selectTheme(theme);
        AppState.getInstance().setActiveThemePackageName(packageName);

        // Both toggle paths finish in resetTheme on the main thread, which releases the lock.
        if (Config.THEME_SELECTION_EXECUTOR_SERVICE.isEnabled()) {

            // The Handler is bound to the main looper, so handleMessage runs on the UI thread
            // whichever thread sends the message; the ActionCallback handed to
            // doToggleOnPostExecute calls resetTheme.
            new FragmentLocal.ToggleInputExecutor().execute(getContext(), prefs,
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message message) {
                            FragmentLocal.doToggleOnPostExecute(LocalThemeListView.this,
                                    false,
                                    this,
                                    null,
                                    new ActionCallback() {
                                        @Override
                                        public void callback() {
                                            resetTheme();
                                        }
                                    });
                        }
                    });

        } else {

            // AsyncTask path: the toggle runs in doInBackground, then onPostExecute calls
            // resetTheme on the UI thread.
            ToggleAsyncTask asyncTask = new ToggleAsyncTask(getContext());
            asyncTask.execute();
        }
    }

    private void buildAdapter() {

        // A card that carries an action runs that action instead of applying a theme; all other
        // cards go through clickAtPosition.
        AppCard.CoverClickListener coverClickListener = new AppCard.CoverClickListener() {

            @Override
            public void onClickCover(AppCard card, int position) {

                if (card.getAction() != null) {
                    card.getAction().callback();
                } else {
                    clickAtPosition(position);
                }

            }
        };

        // Fetched fresh on every call, so any rebuild reflects the current theme list.
        List<ThemeApp> appData = ThemeManager2.getInstance().getThemes(false, true);

        cards = new ArrayList<>();
        for (int i = 0; i < appData.size(); i++) {

            ThemeApp cardData = appData.get(i);
            AppCard card = new AppCard(getContext())
                    .withAppData(cardData)
                    .withPackageName(cardData.packageName)
                    .withTitle(cardData.shortName)
                    .withTheme(cardData);
            cards.add(card);

        }
        AppCard addTheme = new AppCard(getContext()).withAction(new ActionCallback() {
            @Override
            public void callback() {
                Navigator.openMainWithFragmentAndType(getContext(), "ThemeSelectionFragment", "toprated");
                AnalyticsEvent.logCategorizedEvent("Click", "AddNewTheme", "FromKeyboard");
            }
        });
        cards.add(addTheme);

        // With two themes and insertPosition 1, the list becomes theme, ad, theme, add-theme. The
        // index is at most 1 and the list always holds the add-theme card, so it is in range.
        if (pendingAd != null) {
            AppCard nativeAdCard = new AppCard(getContext()).withNativeAd(pendingAd);
            cards.add(insertPosition, nativeAdCard);
        }

        List<GenericAdapter.AdapterItem> adapterData = new ArrayList<>();
        // Steps by two to pair cards into rows, and an odd count leaves a last row whose b is
        // null. Example: 5 cards give rows (1,2), (3,4) and (5, null).
        for (int i = 0; i < cards.size(); i += 2) {

            // will add two cards per row
            boolean isAddSecondCard = (i + 1) < cards.size();

            // need to preserve the real order of the cards. Need to know if it is an even or odd item in the row
            AppCard a = cards.get(i);
            // Stores the card's 1-based index in the flat list, the value findCardAtPosition
            // matches on.
            a.withCoverClickListener(coverClickListener).appAttrib.position = i + 1;
            AppCard b = isAddSecondCard ? cards.get(i + 1) : null;
            if (isAddSecondCard) {
                b.withCoverClickListener(coverClickListener).appAttrib.position = i + 2;
            }

            TwoColumnCardData itemData = createRow(a, b);
            adapterData.add(itemData);
        }

        // Each call sets a new adapter in place of the old one, which is how a newly loaded ad
        // card appears.
        adapter = new GenericAdapter(getContext(), adapterData);
        listView.setAdapter(adapter);
    }

    private AppCard findCardAtPosition(int position) {

        for (AppCard appCard : cards) {
            if (appCard.getPosition() == position) {
                return appCard;
            }
        }

        return null;
    }

    private void loadNativeAd(boolean refresh) {
        // Example: with the refresh flag on, each event with refresh true starts a new request;
        // with the flag off, only the first event loads an ad.
        if (nativeAd == null || (Config.AD_REFRESHES_EVERY_TIME_QUICKMENU_IS_OPENED.isEnabled() && refresh)) {

            nativeAd = new NativeAd(getContext(), FacebookQMBannerId.QM_NativeAd.getPlacementId());
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Once the ad loads, a slot is picked, the ad is stored and the list is
                    // rebuilt so its card appears, and then AdManager is told the ad was shown.
                    insertPosition = new Random().nextInt(2);
                    pendingAd = nativeAd;
                    buildAdapter();
                    AdManager.getInstance().onAdShown(AdCallback.AdType.nativeAd, "fb", FacebookQMBannerId.QM_NativeAd.name());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Clicks are reported to AdManager under the same placement name that is used
                    // when the ad is shown.
                    AdManager.getInstance().onAdClicked(AdCallback.AdType.nativeAd, "fb", FacebookQMBannerId.QM_NativeAd.name(), 0, false);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * Runs the shared background toggle off the UI thread, using the outer view's prefs.
     */
    public class ToggleAsyncTask extends AsyncTask<Integer, Void, ThemeApp> {

        private final Context context;

        public ToggleAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ThemeApp doInBackground(Integer... params) {

            return FragmentLocal.doToggleInBackground(context, prefs);
        }

        @Override
        protected void onPostExecute(ThemeApp t) {
            // The returned theme is not used; completion alone triggers the reset.
            resetTheme();
        }
    }

    /**
     * Listeners receive both reinit events before the lock is released, so a new click cannot
     * start a toggle until the reset has been posted.
     */
    private void resetTheme() {
        refreshAdapter();
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.settings));
        AppState.getInstance().locked = false;
    }

    private void refreshAdapter() {
        Log.d("LocalThemeListView", "refreshAdapter");

        // adapter is null until buildAdapter first runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private TwoColumnCardData createRow(AppCard a, AppCard b) {
        TwoColumnCardData itemData = new TwoColumnCardData();

        // Passes null as the first argument, with a and b as the row's two cards.
        itemData.setCards(null, a, b);

        return itemData;
    }

    /**
     * Adds three entries to the inflated bar, in order: new, top rated and premium. Each one opens
     * its screen and logs an analytics click.
     */
    private void setupVerticalBar() {
        LinearLayout bar = (LinearLayout) findViewById(R.id.verticalBar);
        VerticalMenuBarItem newItem = new VerticalMenuBarItem(getContext());
        newItem.d(R.string._new);
        newItem.c(R.drawable.selector_menubar_new);
        newItem.a(bar);
        newItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMainWithFragmentAndType(v.getContext(), "ThemeSelectionFragment", "new");
                AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ThemeVerticalBarNew");
            }
        });
        VerticalMenuBarItem newTopItem = new VerticalMenuBarItem(getContext());
        newTopItem.d(R.string.top_rated);
        newTopItem.c(R.drawable.selector_menubar_top);
        newTopItem.a(bar);
        newTopItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMainWithFragmentAndType(v.getContext(), "ThemeSelectionFragment", "toprated");
                AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ThemeVerticalBarTop");
            }
        });
        VerticalMenuBarItem premiumItem = new VerticalMenuBarItem(getContext());
        premiumItem.d(R.string.premium);
        premiumItem.c(R.drawable.selector_menubar_premium);
        premiumItem.a(bar);
        premiumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the premium store can't be opened, the tap falls back to the top-rated
                // theme list and logs a separate event.
                boolean success = Navigator.openPremiumAppStore(v.getContext(), BaseDetailFragment.DetailSource.PREMIUM_APP_QM_LOCAL);
                if (success) {
                    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ThemeVerticalBarPremium");
                } else {
                    Navigator.openMainWithFragmentAndType(v.getContext(), "ThemeSelectionFragment", "toprated");
                    AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ThemeVerticalBarPremiumTop");
                }
            }
        });
    }
}
