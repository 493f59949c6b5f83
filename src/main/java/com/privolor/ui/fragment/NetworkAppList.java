/*
 * Abstract fragment that loads a list of AppAttrib entries and manages a loading, retry and
 * swipe-to-refresh UI around it. doHttpRequest gets the list in one of two ways: for "/api/new"
 * and "/api/top" it reads the activity-scoped view model's streams, and for other API methods it
 * sends a Volley request and converts the returned JSON array into a list. On success the list is
 * cached in appAttribListResponse and passed through onPrepareData to onDataSuccess, which hides
 * the status views and tells the view handler that the adapter is ready. Failures go to
 * onHttpError or onDataError, which show the retry controls. Subclasses supply the layout, view
 * handler, API method, tab source and adapter; several base methods throw RuntimeException, so
 * subclasses must override them.
 */
package com.privolor.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.NativeAd;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.FacebookBannerId;
import com.privolor.data.AppAttrib;
import com.privolor.data.CycleQueueProvider;
import com.privolor.feature.Config;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivityViewModel;

import analytics.AnalyticsEvent;

import config.ServerUrl;

import app.common.FontManager;
import app.logging.CrashLogger;
import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.util.GlobalEventBus;
import app.util.MediaUtils;

import events.ApiMethodEvent;
import events.ClassSubscription;
import events.SavedBundleListener;

import org.json.simple.parser.JSONParser;

import io.reactivex.android.schedulers.AndroidSchedulers;

import network.volley.VolleyManager;

import java.util.List;

import org.json.simple.JSONArray;

public abstract class NetworkAppList extends BaseFragment implements AdapterView.OnItemClickListener, IVisible {
    private static final String TAG = "NetworkThemeList";

    /**
     * Created by the subclass in initViewHandler during construction. It receives onCreateView,
     * onViewCreated, onAdapterReady and onDataError calls and supplies the list view that
     * getAdapterView returns.
     */
    protected ViewHandler mViewHandler;

    /**
     * Cached result. Null means no data yet, which makes onResume fetch again.
     * removeInstalledThemesAndRefresh and placeThemeFirst change this same list object in place.
     */
    List<AppAttrib> appAttribListResponse;
    /**
     * Wall-clock milliseconds of the last endOnDataSuccess call. It is set before the posted UI
     * update has run.
     */
    long lastDataSuccess;

    private SwipeRefreshLayout mSwipeRefreshView;

    /**
     * Bound in onCreateView, so doHttpRequest and the error handlers must only run after the view
     * has been created.
     */
    private ProgressBar progressBar;
    private Button retryButton;
    private TextView retryText;

    SharedPreferences preferences;

    private MainActivityViewModel mainActivityViewModel;

    /**
     * Bound in onCreateView to the looper of the thread that inflates the view.
     */
    Handler handler = null;

    /**
     * Stays null until initAds runs. After that it exists even when ads are off, but it is empty
     * in that case.
     */
    private CycleQueueProvider<NativeAd> mAdProvider;

    public NetworkAppList() {
        // This runs inside the base constructor, before the subclass's field initializers and
        // constructor body. The implementation therefore cannot rely on subclass fields being set
        // yet.
        initViewHandler();
    }

    abstract protected String getViewTag();

    protected void removeInstalledThemesAndRefresh() {
        // With nothing cached there is nothing to filter or render.
        if (appAttribListResponse == null)
            return;

        // Installed entries are dropped only when themes do not come from local disk. Otherwise
        // the list is rendered unchanged.
        if (!Config.THEMES_FROM_LOCAL_DISK.isEnabled()) {
            List<AppAttrib> installed = ThemeManager2.getInstance().filterInstalled(appAttribListResponse);
            appAttribListResponse.removeAll(installed);
            Log.d(TAG, "removeInstalledThemesAndRefresh " + installed);
        }

        // Renders again even when nothing was removed.
        onDataSuccess(appAttribListResponse);
    }

    /**
     * Subclasses must override this. doHttpRequest calls it several times per request, and a null
     * result makes doHttpRequest render a null list without making any request.
     */
    public String getApiMethod() {
        throw new RuntimeException("da un tag aici");
    }

    public String getUrl() {
        String queryParams = ThemeManager.getInstance(getContext()).buildThemeQueryParams();
        String dev = "0";

        // firstParam is true only when queryParams has no "?", so the extra parameters can tell
        // whether they start the query string.
        String url = ServerUrl.getBaseUrl() + getApiMethod() + queryParams + getExtraParams(!queryParams.contains("?"));

        // Makes sure a "?" comes before the fixed "&" parameters. With empty queryParams and
        // extras, base + "/api/x" becomes base + "/api/x?&v=310&page=0&size=1000&dev=0".
        if (!url.contains("?")) {
            url += "?";
        }

        url += "&v=310";
        url += "&page=0";
        url += "&size=1000";
        url += "&dev=" + dev;

        return url;
    }

    protected void initAds(FacebookBannerId... placementIds) {
        // Created before the ad-free check, so getAdProvider returns an empty provider rather than
        // null for ad-free users.
        mAdProvider = new CycleQueueProvider<>();

        if (!adEnabled()) {
            Log.d(TAG, "initAds() user is ad free no ads here ");
            return;
        }

        mAdProvider.setUniqueAds(true);

        // Asks the ad manager for one native ad per placement in the given order and silently
        // skips placements that have no ad loaded.
        for (FacebookBannerId id : placementIds) {
            NativeAd fbAd = AdManager.getInstance().getFacebookAds().getNativeAd(id);
            if (fbAd != null) {
                mAdProvider.add(fbAd);
            }
            else {
                Log.d(TAG, "not adding ad, it is null " + id);
            }
        }
    }


    protected void requestUpdate() {
        // Clearing the cache first also means that if the fragment resumes before the response
        // arrives, onResume sends another request.
        appAttribListResponse = null;

        doHttpRequest();
    }


    abstract protected String getExtraParams(boolean firstParam);

    protected boolean shouldPreloadImages() {
        return  false;
    }

    protected void onPrepareData(List<AppAttrib> list) {
        // Both branches pass the list straight to onDataSuccess. The list is null when
        // getApiMethod returned null.
        if (Config.NETWORK_LIST_PRELOAD_IMAGES.isEnabled() && shouldPreloadImages() && list != null && list.size() > 0) {
            onDataSuccess(list);
        }
        else {
            onDataSuccess(list);
        }
    }

    /**
     * The base version ignores the list and only finishes the UI. An override that calls neither
     * super nor endOnDataSuccess leaves the progress bar visible.
     */
    protected void onDataSuccess(List<AppAttrib> themeList) {
        endOnDataSuccess();
    }

    protected void endOnDataSuccess() {
        // Skips the UI work once the fragment is detached, since the callback can arrive after the
        // user has left.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (progressBar == null)
            return;
        // The UI changes are posted to the progress bar's queue so they run on the main thread.
        // lastDataSuccess and ListRenderedEvent below are set or posted right away, before this
        // runnable runs.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);

                mViewHandler.onAdapterReady(NetworkAppList.this);


                if (mSwipeRefreshView != null)
                    mSwipeRefreshView.setRefreshing(false);

                Log.d(TAG, "onDataSucess onAdapterReady");

            }});

        lastDataSuccess = System.currentTimeMillis();

        GlobalEventBus.getBus().post(new ListRenderedEvent(this));
    }

    protected void onHttpError() {

        // Same detach guard as endOnDataSuccess.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        progressBar.post(new Runnable() {
            @Override
            public void run() {

                // Checked again inside the runnable because the fragment can detach between post
                // and run, and getString needs a context.
                if (!isAdded() || getContext() == null)
                    return;

                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);

                // Picks the message from current connectivity: no network gives the no-internet
                // text, otherwise the server-error text.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    retryText.setText(getString(R.string.noInternetConnection));
                } else {
                    retryText.setText(getString(R.string.responseServerBroken));
                }
                // Hides the list so that only the retry controls are shown.
                getAdapterView().setVisibility(View.GONE);

                if (mSwipeRefreshView != null)
                mSwipeRefreshView.setRefreshing(false);
            }
        });
    }

    public void checkNetwork() {
        // The dialog cannot be cancelled, so it closes only through its OK button.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(),R.style.materialDialog);

        builder.setMessage(getString(R.string.noInternet))
                .setTitle(getString(R.string.warn_dialog))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }


    public void doHttpRequest()
    {
        // Resets to a blank state before loading. The list view becomes visible again only through
        // the view handler after success.
        retryButton.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        getAdapterView().setVisibility(View.GONE);

        if (getApiMethod() == null) {
            onPrepareData(null);
            return;
        }

        // These two methods do not use HTTP here. They subscribe to the shared view model and
        // handle each emission on the main thread.
        if ("/api/new".equals(getApiMethod())) {
            mainActivityViewModel.observeFeaturedApps()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(newTheme -> {

                            // Stores the list in the ReadTopNewJson singleton and updates its app
                            // map before rendering, so the data is stored even if the fragment has
                            // no context and skips rendering.
                            ReadTopNewJson.GetInstance().newTheme = newTheme;
                            appAttribListResponse = newTheme;
                            ReadTopNewJson.GetInstance().updateAppMap(newTheme);
                            GlobalEventBus.getBus().post(new ApiMethodEvent(getApiMethod()));
                            if(getContext() != null)
                                onPrepareData(appAttribListResponse);
                    }, throwable -> onHttpError());
        } else if ("/api/top".equals(getApiMethod())) {
            mainActivityViewModel.observeAllApps()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(topTheme -> {
                            ReadTopNewJson.GetInstance().topTheme = topTheme;
                            appAttribListResponse = topTheme;
                            ReadTopNewJson.GetInstance().updateAppMap(topTheme);
                            GlobalEventBus.getBus().post(new ApiMethodEvent(getApiMethod()));
                            if(getContext() != null)
                                onPrepareData(appAttribListResponse);
                    }, throwable -> onHttpError());
        } else {
            // Used for every API method other than the two handled by the view model. The API
            // method is passed as the last argument as well.
            VolleyManager.requestString(getUrl(),
                    getContext(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Expects a top-level JSON array. Any other shape, or a failure in
                                // generateList, is caught below.
                                JSONArray jsonArray = (JSONArray) new JSONParser().parse(response);

                                appAttribListResponse = ReadTopNewJson.GetInstance().generateList(
                                        jsonArray, getTabIndex());
                                Log.d(TAG, "response list count " + appAttribListResponse.size());

                            } catch (Exception e) {
                                CrashLogger.recordException(e);
                                // A parse failure shows the server-error retry UI and returns
                                // before ApiMethodEvent is posted, so listeners hear only about
                                // successful loads.
                                onDataError();
                                return;
                            }
                            GlobalEventBus.getBus().post(new ApiMethodEvent(getApiMethod()));
                            if(getContext() != null)
                                onPrepareData(appAttribListResponse);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            onHttpError();
                        }
                    },
                    getApiMethod()
            );
        }
    }

    /**
     * The minimal adapter contract that refresh needs.
     */
    public interface AdapterInterface {
        void notifyDataSetChanged();
    }

    /**
     * Subclasses must override this. refresh calls it.
     */
    public AdapterInterface getAdapter() {
        throw new RuntimeException("return the adapter of impl class");
    }

    /**
     * Subclasses that receive item clicks must override this. The base version logs and then
     * throws.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick " + position);
        throw new RuntimeException("not impl");
    }

    /**
     * Subclasses must override this. The Volley path passes the result to generateList.
     */
    public ReadTopNewJson.Source getTabIndex() {
        throw new RuntimeException("return index in tabs ");
    }


    protected void onDataError() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        Log.d(TAG, "onDataError ");

        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);
                retryText.setText(getString(R.string.responseServerBroken));

                // Unlike onHttpError, this leaves the list view's visibility to the view handler.
                mViewHandler.onDataError();

                if (mSwipeRefreshView != null)
                mSwipeRefreshView.setRefreshing(false);
            }
        });
    }

    abstract protected AdmobNativeId getAdmobNativeId();


    protected abstract void initViewHandler();

    protected RecyclerView.OnItemTouchListener getOnItemTouchListener() {
        throw new RuntimeException("return listener");
    }

    /**
     * Casts whatever the view handler returns, so it must return a View.
     */
    protected View getAdapterView() {
        return (View) mViewHandler.getAdapterView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers a listener for this concrete class on the global bus, and the bundle arrives
        // later through onSavedBundle.
        GlobalEventBus.getBus().post(new ClassSubscription(getClass(), new SavedBundleListener() {
            @Override
            public void onSavedBundle(Bundle bundle) {
                try {
                    Bundle args = bundle;
                    // Keys from the delivered bundle overwrite matching keys in
                    // savedInstanceState, and the merged state is used whenever there was one.
                    if (savedInstanceState != null) {
                        savedInstanceState.putAll(bundle);
                        args = savedInstanceState;
                    }
                    onAvailableBundle(args);
                    Log.d(getLogTag(), "onActivityCreated onBundleLoad bundle " + MediaUtils.bundleToString(args)
                            + " args " + getArguments());
                } catch (Exception e){
                    // Exceptions from onAvailableBundle are recorded and swallowed, so a bad
                    // bundle does not crash the fragment.
                    CrashLogger.recordException(e);
                }
            }
        }));
    }

    protected abstract void onAvailableBundle(Bundle bundle);


    protected boolean adEnabled() {
        return !AdManager.getInstance().isAdBlocked(getContext());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mViewHandler.onViewCreated(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so fragments in the same activity share one view model.
        // doHttpRequest needs it for "/api/new" and "/api/top".
        mainActivityViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base getLayoutId throws, so subclasses must override it.
        View layout = inflater.inflate(getLayoutId(), container, false);

        handler = new Handler(Looper.myLooper());

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The progress bar id is resolved from the ads library's R class, not from the app's own
        // resources.
        progressBar = (ProgressBar) layout.findViewById(com.facebook.ads.R.id.progressBar);

        retryButton = (Button) layout.findViewById(R.id.retryButton);
        retryButton.setVisibility(View.GONE);
        retryButton.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());

        retryText = (TextView) layout.findViewById(R.id.retryText);
        retryText.setVisibility(View.GONE);
        retryText.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(getLogTag(), "onRetry");
                // Retrying repeats the whole request path, including the null-method and
                // view-model branches.
                doHttpRequest();
            }
        });

        // Called after the retry views are bound and before swipe refresh is wired.
        mViewHandler.onCreateView(layout);

        mSwipeRefreshView = (SwipeRefreshLayout) layout.findViewById(R.id.swiperefresh);
        // Layouts without a swipe-refresh view are allowed, which is why each refresh toggle
        // checks for null.
        if (mSwipeRefreshView != null) {
            mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doHttpRequest();
                }
            });
        }

        return layout;
    }

    protected void refresh() {
        // The base getAdapter throws, so this null check only matters for overrides that may
        // return null.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Moves or inserts an entry at the front without rendering, so callers must refresh
     * afterwards. With [A,B,C], placing B gives [B,A,C] and placing D gives [D,A,B,C].
     */
    protected void placeThemeFirst(AppAttrib appAttrib) {
        if (appAttribListResponse == null) {
            Log.e(TAG, "couldn't place theme first, no data");
            return;
        }

        AppAttrib duplicate = null;

        // Entries are matched by packageName, and the loop keeps the last match if there are
        // duplicates.
        for (AppAttrib attrib : appAttribListResponse) {
            if (attrib.packageName.equals(appAttrib.packageName)) {
                duplicate = attrib;
            }
        }

        if (duplicate != null) {
            appAttribListResponse.remove(duplicate);
            appAttribListResponse.add(0, duplicate);
        }
        else {
            appAttribListResponse.add(0, appAttrib);
        }
    }

    @Override
    public int getLayoutId() {
        throw new RuntimeException("return correct R.layout.id pls");
    }

    /**
     * Posted on the global bus after each successful render, carrying the fragment that rendered.
     */
    public static class ListRenderedEvent {
        public BaseFragment fragment;

        public ListRenderedEvent(BaseFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached list is rendered again without any network call. Only an empty cache triggers a
        // request.
        if (appAttribListResponse == null)
            doHttpRequest();
        else
            onPrepareData(appAttribListResponse);
    }

    /**
     * Null until initAds has been called.
     */
    protected CycleQueueProvider<NativeAd> getAdProvider() {
        return mAdProvider;
    }

    @Override
    public void onVisible() {
        // Logs an analytics event that uses this fragment's view tag.
        AnalyticsEvent.logLiveWallpaper(false, getViewTag(), "none");
    }
}
