/*
 * Loads a native ad for one ad key through NativeAdLoader and shows it full screen in
 * NativeFullscreenActivity. Status is published through a LiveData, an Rx subject and an optional
 * AdCallback2 listener. load replaces any earlier loader and routes its results through a
 * MediatorLiveData into READY or ERROR. show needs a loaded ad: it stores the ad in a static map
 * keyed by adKey, parcels this object (adKey only) into the activity intent, and listens for a
 * local event_interstitial broadcast. That broadcast removes the cache entry and reports CLOSED,
 * and for the close or destroy actions with reloadOnClose set it loads again after 100 ms.
 */
package ads.nativead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.keyboard.theme.ads.NativeFullscreenActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import app.util.StringUtils;

/**
 * Keeps track of the admob Native Advanced full screen ad.
 */
public class NativeFullscreenAd implements Parcelable {

    /**
     * Shared instance from the private constructor, with no context or ad key.
     */
    public static final NativeFullscreenAd PLACEHOLDER = new NativeFullscreenAd();

    /**
     * Static, so every instance shares it, including the copy the activity restores from the
     * parcel. It is created on the first cacheAd, and a second instance with the same adKey
     * overwrites the first one's entry.
     */
    private static HashMap<String, NativeAdWrapper> adCache;

    public static final Creator<NativeFullscreenAd> CREATOR = new Creator<NativeFullscreenAd>() {

        @Override
        public NativeFullscreenAd createFromParcel(Parcel in) {
            return new NativeFullscreenAd(in);
        }

        @Override
        public NativeFullscreenAd[] newArray(int size) {
            return new NativeFullscreenAd[size];
        }

    };

    private String adKey;
    private WeakReference<Context> contextRef;
    private MutableLiveData<AdStatus> statusLiveData;
    private Subject<AdStatus> statusFlow;

    private boolean reloadOnClose;

    private NativeAdLoader nativeLoader;

    private Handler handler = new Handler(Looper.getMainLooper());

    private AdCallback2 listener;

    /**
     * Kept active by observeForever during a load so that MediatorLiveData forwards nativeLoader's
     * values to loadListener; this class never sets its own value.
     */
    private MediatorLiveData<NativeAdWrapper> adResults;

    private NativeFullscreenAd() {
        this.adResults = new MediatorLiveData<>();
        this.statusLiveData = new MediatorLiveData<>();
        this.statusFlow = BehaviorSubject.<AdStatus>create().toSerialized();
    }

    public NativeFullscreenAd(Context context, String adKey, boolean reloadOnClose) {
        this.contextRef = new WeakReference<>(context);
        this.adKey = adKey;
        this.reloadOnClose = reloadOnClose;
        this.adResults = new MediatorLiveData<>();
        this.statusLiveData = new MediatorLiveData<>();
        // Nothing is emitted at construction, so asFlow subscribers get no status until load or a
        // close runs.
        this.statusFlow = BehaviorSubject.<AdStatus>create().toSerialized();
    }

    /**
     * Only adKey is read back, leaving context, status streams and loader null; the restored copy
     * reaches the shown ad through getCachedAd.
     */
    private NativeFullscreenAd(Parcel in) {
        adKey = in.readString();
    }

    private void registerReceiver() {
        Context context = contextRef.get();

        IntentFilter closeIntentFilter = new IntentFilter("event_interstitial");

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(closeReceiver, closeIntentFilter);

    }

    private void cacheAd(NativeAdWrapper adWrapper) {
        if (adWrapper == null) {
            return;
        }

        if (NativeFullscreenAd.adCache == null) {
            NativeFullscreenAd.adCache = new HashMap<>();
        }

        // Overwrites any earlier wrapper stored under the same key.
        NativeFullscreenAd.adCache.put(adKey, adWrapper);
    }

    private void unregisterReceiver() {
        Context context = contextRef.get();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(closeReceiver);
    }

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NativeFullscreenAd", "onReceive - intent " + intent);
            // Unregistering first means each show handles one close broadcast; the next show
            // registers the receiver again.
            unregisterReceiver();
            removeFromCache();
            notifyAdClosed();
            String action = intent.getStringExtra("extra_interstitial_action");
            // Any other action, or none at all, still closes the ad and clears the cache but never
            // triggers a reload.
            boolean destroyed = "action_destroy".equals(action)
                    || "action_close".equals(action);
            if (destroyed && reloadOnClose) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                },100);
            }
        }
    };

    private final Observer<NativeAdWrapper> loadListener = new Observer<NativeAdWrapper>() {
        @Override
        public void onChanged(NativeAdWrapper adWrapper) {
            // Runs on every value nativeLoader publishes; a null or empty wrapper counts as a
            // failed load.
            if (adWrapper == null || adWrapper.isEmpty) {
                notifyError();
            } else {
                notifyLoaded();
            }
        }
    };

    private final Observer<NativeAdWrapper> resultObserver = new Observer<NativeAdWrapper>() {

        @Override
        public void onChanged(NativeAdWrapper adWrapper) {
            // Removes itself the first time adResults emits a value.
            adResults.removeObserver(resultObserver);
        }

    };

    /**
     * Removes this ad's entry from the cache.
     */
    private void removeFromCache() {
        if (StringUtils.isEmpty(adKey)) {
            return;
        }

        if (NativeFullscreenAd.adCache == null) {
            return;
        }

        NativeFullscreenAd.adCache.remove(adKey);
    }

    private void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }

        // Uses setValue, unlike notifyError and notifyLoaded, so this must run on the main thread.
        statusLiveData.setValue(AdStatus.CLOSED);
        statusFlow.onNext(AdStatus.CLOSED);
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }

        statusLiveData.postValue(AdStatus.ERROR);
        statusFlow.onNext(AdStatus.ERROR);
    }

    private void notifyLoaded() {
        // The listener is told before the status is posted, so it runs ahead of the LiveData
        // observers.
        if (listener != null) {
            listener.onAdLoaded();
        }

        statusLiveData.postValue(AdStatus.READY);
        statusFlow.onNext(AdStatus.READY);
    }

    public void setListener(AdCallback2 listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (contextRef == null || contextRef.get() == null) {
            Log.d("NativeFullscreenAd", "show - null context. Skipping.");
            return false;
        }

        // Both checks go through nativeLoader, so before the first load show returns false here.
        if (isLoading() || !isLoaded()) {
            Log.d("NativeFullscreenAd", "show - ad not loaded. Skipping.");
            return false;
        }

        // The loader's current wrapper is stored under adKey, because the activity receives only
        // the key through the parcel.
        cacheAd(nativeLoader.getValue());

        Context context = contextRef.get();
        Intent intent = new Intent(context, NativeFullscreenActivity.class);
        intent.putExtra("arg_interstitial", NativeFullscreenAd.this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Starting an activity from a non-Activity context requires NEW_TASK, so the flag is added
        // when the context is the application itself.
        if (context.getApplicationContext().equals(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The receiver is registered before the activity starts, so it is already listening when
        // the close broadcast is sent.
        registerReceiver();

        context.startActivity(intent);

        // true only means the activity was started; the status stays READY until the close
        // broadcast arrives.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Observable<AdStatus> asFlow() {
        // Delivers on the main thread, even though onNext may be called from other threads.
        return statusFlow.observeOn(AndroidSchedulers.mainThread());
    }

    public boolean isPlaceholder() {
        return PLACEHOLDER.equals(this);
    }

    public boolean isLoaded() {
        if (nativeLoader == null) {
            return false;
        }

        return nativeLoader.hasLoadedAd();
    }

    public boolean isLoading() {
        if (nativeLoader == null) {
            return false;
        }

        return nativeLoader.isLoading();
    }

    public void load() {
        Context context = contextRef.get();

        if (context == null) {
            Log.d("NativeFullscreenAd", "load - context is null. Skipping.");
            return;
        }

        // A second load while one is running is ignored, while a load after success or failure
        // replaces the loader.
        if (isLoading()) {
            Log.d("NativeFullscreenAd", "load - loading in progress. Skipping.");
            return;
        }

        statusLiveData.postValue(AdStatus.LOADING);
        statusFlow.onNext(AdStatus.LOADING);

        // The old loader is detached and resultObserver removed, so a stale loader cannot report
        // into the new load and observers do not pile up across loads.
        if (nativeLoader != null) {
            adResults.removeSource(nativeLoader);
            adResults.removeObserver(resultObserver);
        }

        // Consent and CCPA state are read again on every load.
        nativeLoader = new NativeAdLoader(
                context,
                adKey,
                3,
                GDPRHelper.isConsentGiven(context),
                GDPRHelper.isCcpaUser(context));
        nativeLoader.loadAd();

        // observeForever makes adResults active first, so addSource starts observing the new
        // loader at once and passes on any value it already holds.
        adResults.observeForever(resultObserver);
        adResults.addSource(nativeLoader, loadListener);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only adKey is written; the receiving side gets no context, loader, listener or status.
        dest.writeString(adKey);
    }

    public NativeAdWrapper getCachedAd() {
        // Returns NativeAdWrapper.EMPTY when the key is empty, when nothing was ever cached, or
        // when this key has no entry; otherwise returns the wrapper stored by the last show for
        // this key.
        if (StringUtils.isEmpty(adKey)) {
            return NativeAdWrapper.EMPTY;
        }

        if (NativeFullscreenAd.adCache == null) {
            return NativeAdWrapper.EMPTY;
        }

        if (!NativeFullscreenAd.adCache.containsKey(adKey)) {
            return NativeAdWrapper.EMPTY;
        }

        return NativeFullscreenAd.adCache.get(adKey);
    }
}
