/*
 * Keeps a buffer of loaded native ads in front of an AdmobNativeLoader and walks a waterfall of
 * placement groups when loads fail. The constructor picks the first placement, builds the loader
 * and subscribes to its ad and status streams. onLoadResult queues each success in readyAds and
 * asks for more; on failure it moves to the next placement or group. getNativeAd serves the head
 * of readyAds, optionally falls back to a rotated, already shown ad, or waits on an io thread for
 * a fresh one; onAdConsumed moves the served head to usedAds and asks for a refill. The
 * requestInProgress flag and config caps gate every load request.
 */
package ads.nativead;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdStatus;

import gate.AdGate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdBuffer {

    /**
     * Orders ads by loadTime, oldest first; sortUsedAds uses it.
     */
    private static int compareByTime(NativeAdItem a, NativeAdItem b) {
        return Long.compare(a.loadTime, b.loadTime);
    }

    /**
     * Target of throwableLogger; it is declared to throw Exception so it fits Consumer.accept.
     */
    private static void logError(String message, Throwable error) throws Exception {
        Log.e("AdmobNativeBuffered", message, error);
    }

    // Served ads are not logged; this hook does nothing.
    private static void logServedAd(String methodName, NativeAdItem ad) throws Exception {
    }

    /**
     * The builder starts with only the context set; the rest keep their defaults (adCount 0,
     * preload and keepAlive false, strategy AdConfig.DEFAULT, no groups).
     */
    public static Builder builder(Context context) {
        return new Builder().setContext(context);
    }

    /**
     * Waterfall: outer list is the groups in order, inner lists are placement ids in order; may be
     * null, in which case the indices stay -1.
     */
    private final List<List<String>> placementGroups;
    private final AdmobNativeLoader nativeSource;
    /**
     * Loaded ads not yet consumed; the head is what peekReadyAd serves, and the blocking deque
     * lets takeFreshAd wait for the next one.
     */
    private final BlockingDeque<NativeAdItem> readyAds = new LinkedBlockingDeque<>();
    /**
     * Ads already consumed; the head is what usedAdSource serves as a fallback.
     */
    private final Deque<NativeAdItem> usedAds = new ArrayDeque<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set when a request starts; cleared by onLoadResult, by an ERROR status or by a failed limit
     * check, so loadAd's compareAndSet stops a second request while one is pending.
     */
    private final AtomicBoolean requestInProgress = new AtomicBoolean(false);
    /**
     * requestCount counts every attempt that gets past the flag, including ones then refused by
     * the cap.
     */
    private final AtomicInteger requestCount = new AtomicInteger(0);
    private final AtomicInteger loadedCount = new AtomicInteger(0);
    private final AtomicInteger failureCount = new AtomicInteger(0);
    private final AtomicInteger impressionCount = new AtomicInteger(0);
    /**
     * Counts getNativeAd calls made while both deques are empty; it drives the periodic
     * forceLoadAd.
     */
    private final AtomicInteger requestTickCount = new AtomicInteger(0);
    private final Context context;
    private String placementId;
    /**
     * groupIndex and itemIndex locate placementId in placementGroups; both stay -1 when there are
     * no groups, and the waterfall methods then do nothing.
     */
    private int groupIndex = -1;
    private int itemIndex = -1;
    /**
     * Reset by onAdConsumed and incremented by nextSequence.
     */
    private AtomicInteger eventSequence = new AtomicInteger(0);
    /**
     * Copy of the shown flag of the last served ad, i.e. whether it came from usedAdSource;
     * onStatusChanged checks it on clicks.
     */
    private boolean lastServedUsed = false;
    /**
     * Serialized so emissions from different threads don't overlap; as a BehaviorSubject it
     * replays the latest status to new subscribers.
     */
    private Subject<AdStatus> statusSubject;
    private final Consumer<AdItem> loadObserver = item -> onLoadResult(item);
    private final Consumer<AdStatus> statusObserver = status -> onStatusChanged(status);

    /**
     * initPlacement has to run before the loader is built, because the loader receives
     * placementId.
     */
    private NativeAdBuffer(Builder builder) {
        this.context = Builder.getContext(builder);
        this.placementGroups = Builder.getGroups(builder);
        this.statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        initPlacement();
        Log.d("AdmobNativeBuffered", "init placementId = " + placementId);
        this.nativeSource = new AdmobNativeLoader(
                Builder.getContext(builder),
                placementId,
                Builder.getCacheKey(builder),
                Builder.getAdCount(builder),
                Builder.getPreload(builder),
                Builder.getKeepAlive(builder),
                Builder.getStrategy(builder),
                placementGroups
        );
        // Both subscriptions are held in disposables so that destroy() ends them.
        disposables.add(
                nativeSource.observeAds()
                        .subscribe(this.loadObserver, this.throwableLogger("Native Ad observer"))
        );

        disposables.add(
                nativeSource.observeStatus()
                        .subscribe(this.statusObserver, this.throwableLogger("Native Ad Status observer"))
        );
    }

    /**
     * Reacts to each load outcome from the loader, driving the waterfall on failure and the refill
     * loop on success.
     */
    private void onLoadResult(AdItem item) throws Exception {
        // Cleared first so that the loadAd calls below can win the compareAndSet.
        this.requestInProgress.set(false);

        // An outcome counts as a failure when it is empty, not a NativeAdItem, or carries no
        // nativeAd.
        if (item.isEmpty() || !(item instanceof NativeAdItem) || ((NativeAdItem) item).nativeAd
                == null) {

            // ERROR is emitted only when the current placement is the last one of the last group,
            // that is, when the waterfall is exhausted.
            if (this.isLastGroup()) {
                statusSubject.onNext(AdStatus.ERROR);
            }

            // With same-waterfall retry it always moves on; otherwise it moves on only while no ad
            // is ready.
            if (AdConfigHelper.isRetryPlacementsSameWaterfall() || this.readyAds.size() == 0) {
                this.loadNextPlacement();
            }
        } else {
            // Same lock as onAdConsumed and the sort in takeFreshAd.
            synchronized (readyAds) {
                readyAds.offerLast((NativeAdItem) item);
            }
            statusSubject.onNext(AdStatus.READY);
            loadedCount.incrementAndGet();

            // After a success it either restarts at the group's first placement or keeps loading
            // from the current one; loadAd stops once the buffer is full.
            if (AdConfigHelper.isRetryPlacementsSameWaterfall()) {
                this.requestFirstPlacement();
            } else {
                this.loadAd();
            }
        }
    }

    private void onStatusChanged(AdStatus status) throws Exception {
        // A click on an ad served from usedAds drops the head of usedAds; once usedAds is empty
        // the waterfall moves on, to the next group if the placement is last in its group,
        // otherwise to the next placement.
        if (AdStatus.CLICK.equals(status) && AdConfigHelper.isRemoveFromUsedAdsAfterClick()) {
            if (lastServedUsed) {
                if (usedAds.size() > 0) {
                    usedAds.pollFirst();
                }

                if (usedAds.size() == 0 && groupIndex > -1) {
                    List<String> current = placementGroups.get(groupIndex);

                    if (current.indexOf(placementId) == current.size() - 1) {
                        this.advanceGroup();
                    } else {
                        this.loadNextPlacement();
                    }
                }
            }
        }

        if (AdStatus.IMPRESSION.equals(status)) {
            impressionCount.incrementAndGet();
        }

        // An error frees the request flag so the next loadAd can proceed.
        if (AdStatus.ERROR.equals(status)) {
            requestInProgress.set(false);
        }
    }

    private Consumer<NativeAdItem> servedLogger(final String methodName) {
        return ad -> logServedAd(methodName, ad);
    }

    /**
     * With the single-item setting, an ad is added only when usedAds is empty, so the first kept
     * ad stays. FIFO appends at the tail, otherwise at the head, and then the optional sort runs.
     */
    private void addToUsed(NativeAdItem ad) {
        if (ad == null) {
            return;
        }

        if (!AdConfigHelper.isSingleItemSeenBuffer() || usedAds.size() < 1) {
            if (AdConfigHelper.isUseFifoSeenAds()) {
                usedAds.offerLast(ad);
            } else {
                usedAds.offerFirst(ad);
            }

            sortUsedAds();
        }
    }

    /**
     * Advances to the next placement in the current group and requests it; e.g. group [a,b,c] at
     * itemIndex 1 moves to itemIndex 2, placement c. When usedAds is empty and the placement is
     * last, it moves to the next group instead; when usedAds is not empty and the placement is
     * last, nothing happens.
     */
    private void loadNextPlacement() {
        if (itemIndex == -1 || groupIndex == -1) {
            return;
        }

        List<String> list = placementGroups.get(groupIndex);

        if (usedAds.size() == 0 && list.indexOf(placementId) == list.size() - 1) {
            advanceGroup();
            return;
        }

        int nextIndex = itemIndex + 1;

        if (list.size() > nextIndex) {
            itemIndex = nextIndex;
            placementId = list.get(itemIndex);
            requestCurrentPlacement();
        }
    }

    /**
     * Moves to the first placement of the next group and requests it; e.g. groupIndex 0 of two
     * groups becomes 1 with itemIndex 0. It stays put if there is no next group or the next group
     * is empty.
     */
    private void advanceGroup() {
        if (itemIndex == -1 || groupIndex == -1) {
            return;
        }

        int nextGroup = groupIndex + 1;

        if (placementGroups.size() <= nextGroup) {
            return;
        }

        List<String> list = placementGroups.get(nextGroup);

        if (list.size() <= 0) {
            return;
        }

        groupIndex = nextGroup;
        int nextItem = 0;
        itemIndex = nextItem;
        placementId = list.get(itemIndex);
        requestCurrentPlacement();
    }

    private Consumer<Throwable> throwableLogger(final String message) {
        return error -> logError(message, error);
    }

    /**
     * Points the loader at placementId, then goes through loadAd's gates.
     */
    private void requestCurrentPlacement() {
        nativeSource.replacePlacementId(placementId);
        loadAd();
    }

    /**
     * Returns to the first placement of the current group. With no groups, or a group of one
     * placement, it only calls loadAd; if it is already on the first placement it reloads without
     * replacing the id.
     */
    private void requestFirstPlacement() {
        if (itemIndex == -1 || groupIndex == -1) {
            loadAd();
            return;
        }

        List<String> list = placementGroups.get(groupIndex);

        if (list.size() <= 1) {
            loadAd();
            return;
        }

        itemIndex = 0;

        if (!placementId.equals(list.get(0))) {
            placementId = list.get(itemIndex);
            requestCurrentPlacement();
        } else {
            loadAd();
        }
    }

    /**
     * When enabled, it sorts oldest first and pushes each ad onto the head, so the deque ends
     * newest first; e.g. loadTimes 5,9,7 sort to 5,7,9 and end as 9,7,5 from the head.
     */
    private void sortUsedAds() {
        if (AdConfigHelper.isSortUsedAdsBuffer()) {
            List<NativeAdItem> temp = new ArrayList<>(usedAds);

            Collections.sort(temp, (first, second) -> compareByTime(first, second));

            usedAds.clear();

            for (NativeAdItem item : temp) {
                usedAds.offerFirst(item);
            }
        }
    }

    /**
     * With more than one used ad and cycling enabled, the head moves to the tail so that repeated
     * fallbacks go round the list; e.g. [A,B,C] becomes [B,C,A] and B is served.
     */
    private void rotateUsed() {
        if (usedAds.size() > 1 && AdConfigHelper.isCycleUsedAdsIfNoFreshAdsAvailable()) {
            NativeAdItem ad = usedAds.pollFirst();

            usedAds.offerLast(ad);
        }
    }

    /**
     * Reads the head without removing it (onAdConsumed removes it); this runs when getNativeAd
     * builds the stream, not when it is subscribed.
     */
    private Observable<NativeAdItem> peekReadyAd() {
        if (this.readyAds.isEmpty()) {
            return Observable.empty();
        }

        NativeAdItem item = readyAds.peekFirst();

        return Observable.just(item);
    }

    /**
     * Deferred, so the blocking wait only starts on subscription, on the io scheduler set by
     * getNativeAd.
     */
    private Observable<NativeAdItem> freshAdSource() {
        return Observable.create(emitter -> takeFreshAd(emitter));
    }

    /**
     * Runs eagerly inside getNativeAd with autoFallback, so the rotation happens on every such
     * call even when a fresh ad ends up served. Setting shown marks the ad as a used one for
     * markServed.
     */
    private Observable<NativeAdItem> usedAdSource() {
        if (usedAds.isEmpty()) {
            return Observable.empty();
        }

        rotateUsed();

        NativeAdItem ad = usedAds.peekFirst();

        if (ad != null) {
            ad.shown = true;
        }

        return Observable.just(ad);
    }

    /**
     * Starts from the string-resource placement and switches to the first id of the first group,
     * with both indices 0, when such an id exists.
     */
    private void initPlacement() {
        this.placementId = context.getString(R.string.admob_native_detail_new);

        if (this.placementGroups != null && this.placementGroups.size() > 0) {
            List<String> list = this.placementGroups.get(0);

            if (list.size() > 0) {
                this.placementId = list.get(0);
                this.groupIndex = 0;
                this.itemIndex = 0;
            }
        }
    }

    /**
     * The size limit is read on every call, so config changes apply to the next check.
     */
    private boolean isBufferFull() {
        long bufferSize = AdConfigHelper.getNativesBufferSize();

        return this.readyAds.size() >= bufferSize;
    }

    /**
     * True when there are no groups; otherwise true only when placementId is last in the final
     * group. An empty final group also gives true, since indexOf returns -1 and size minus one is
     * -1.
     */
    private boolean isLastGroup() {
        if (this.placementGroups == null || this.placementGroups.isEmpty()) {
            return true;
        }

        List<String> list = this.placementGroups.get(this.placementGroups.size() - 1);

        return list.indexOf(placementId) == list.size() - 1;
    }

    private static int compareReadyAds(NativeAdItem a, NativeAdItem b) {
        return Long.compare(a.loadTime, b.loadTime);
    }

    /**
     * Blocks until an ad is ready, puts it back at the head so it is served but not consumed, and
     * optionally re-sorts readyAds newest first under the lock. If interrupted, it completes
     * without an item.
     */
    private void takeFreshAd(ObservableEmitter<NativeAdItem> emitter) throws Exception {
        try {
            NativeAdItem nativeAdItem = readyAds.takeFirst();

            readyAds.offerFirst(nativeAdItem);

            if (AdConfigHelper.isSortFreshAdsBuffer()) {
                synchronized (readyAds) {
                    List<NativeAdItem> temp = new ArrayList<>(readyAds);
                    Collections.sort(temp, (first, second) -> compareReadyAds(first, second));
                    readyAds.clear();

                    for (NativeAdItem item : temp) {
                        readyAds.offerFirst(item);
                    }
                }
            }

            // If the subscriber is gone nothing is emitted; the ad stays in readyAds.
            if (emitter.isDisposed()) {
                return;
            }

            emitter.onNext(nativeAdItem);
            emitter.onComplete();
        } catch (InterruptedException ignored) {
            Log.v("AdmobNativeBuffered", "getFreshNativeWhenAvailable",
                    ignored);

            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        }
    }

    /**
     * Records whether the served ad came from usedAds, for the click handling in onStatusChanged.
     */
    private NativeAdItem markServed(NativeAdItem item) throws Exception {
        this.lastServedUsed = item.shown;

        return item;
    }

    /**
     * Gates run in this order: full buffer, AdGate block, in-flight flag, total-request cap,
     * success cap, impression cap; a cap of 0 or less means no limit. E.g. with a cap of 3
     * requests, the fourth call raises the count to 4, clears the flag and returns.
     */
    public void loadAd() {
        if (isBufferFull()) {
            return;
        }

        if (AdGate.isAdLoadingBlocked(context)) {
            return;
        }

        if (requestInProgress.compareAndSet(false, true)) {
            int requestNumber = requestCount.incrementAndGet();
            long maxRequests = AdConfigHelper.getMaxAdRequests();

            if (maxRequests > 0 && requestNumber > maxRequests) {
                requestInProgress.set(false);
                return;
            }

            int loaded = loadedCount.get();
            long maxSuccessfulRequests = AdConfigHelper.getMaxSuccessfulAdRequests();

            if (maxSuccessfulRequests > 0 && loaded >= maxSuccessfulRequests) {
                requestInProgress.set(false);
                return;
            }

            int impressions = impressionCount.get();
            long maxImpressions = AdConfigHelper.getMaxNativeImpressions();

            if (maxImpressions > 0 && impressions >= maxImpressions) {
                requestInProgress.set(false);
                return;
            }

            nativeSource.loadAd();
        }
    }

    /**
     * Same gates as loadAd; with same-waterfall retry it hands off to requestFirstPlacement, whose
     * loadAd runs the gates again and counts a second request.
     */
    public void forceLoadAd() {
        if (isBufferFull()) {
            return;
        }

        if (AdGate.isAdLoadingBlocked(context)) {
            return;
        }

        if (requestInProgress.compareAndSet(false, true)) {
            int requestNumber = requestCount.incrementAndGet();
            long maxRequests = AdConfigHelper.getMaxAdRequests();

            if (maxRequests > 0 && requestNumber > maxRequests) {
                requestInProgress.set(false);
                return;
            }

            int loaded = loadedCount.get();
            long maxSuccessfulRequests = AdConfigHelper.getMaxSuccessfulAdRequests();

            if (maxSuccessfulRequests > 0 && loaded >= maxSuccessfulRequests) {
                requestInProgress.set(false);
                return;
            }

            int impressions = impressionCount.get();
            long maxImpressions = AdConfigHelper.getMaxNativeImpressions();

            if (maxImpressions > 0 && impressions >= maxImpressions) {
                requestInProgress.set(false);
                return;
            }

            if (AdConfigHelper.isRetryPlacementsSameWaterfall()) {
                // Cleared because the loadAd reached through requestFirstPlacement has to win the
                // compareAndSet itself.
                requestInProgress.set(false);

                Log.d("AdmobNativeBuffered", "request in progress set false");

                this.requestFirstPlacement();
            } else {
                nativeSource.loadAd();
            }
        }
    }

    public void destroy() {
        disposables.dispose();
    }

    /**
     * Resets the sequence, moves the ready head to usedAds (addToUsed ignores null when readyAds
     * is empty), then tries to refill.
     */
    public void onAdConsumed() {
        this.eventSequence.set(0);
        NativeAdItem consumed;
        synchronized (readyAds) {
            consumed = readyAds.pollFirst();
        }
        addToUsed(consumed);
        this.forceLoadAd();
    }

    /**
     * Emits at most one ad on the main thread: the ready head, then the used head if autoFallback
     * is set, then the next fresh ad once one loads. firstElement stops at the first emission.
     * While both deques are empty and the step N is above 0, every Nth call forces a load; e.g.
     * N=3 forces on calls 3, 6 and 9.
     */
    public Observable<NativeAdItem> getNativeAd(boolean autoFallback) {
        long forceLoadStep = AdConfigHelper.getLoadAdIfEmptyBufferDisplaysStep();

        if (forceLoadStep > 0 && this.readyAds.size() == 0 && this.usedAds.size() == 0) {
            long tickCount = this.requestTickCount.incrementAndGet();

            if ((tickCount % forceLoadStep) == 0) {
                this.forceLoadAd();
            }
        }

        Observable<NativeAdItem> stream;

        if (autoFallback) {
            stream = Observable.concat(
                    peekReadyAd().doOnNext(servedLogger("getFreshNative() - Served FRESH ad!")),
                    usedAdSource().doOnNext(servedLogger("getSeenNative() - Served USED ad!")),
                    freshAdSource().subscribeOn(Schedulers.io())
            );
        } else {
            stream = Observable.concat(
                    peekReadyAd().doOnNext(servedLogger("getFreshNative() - Served FRESH ad!")),
                    freshAdSource().subscribeOn(Schedulers.io())
            );
        }

        return stream.firstElement().toObservable().map(item -> markServed(item)).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AdStatus> getStatusStream() {
        return statusSubject;
    }

    public boolean hasAds() {
        return !this.isReadyEmpty();
    }

    public int nextSequence() {
        return this.eventSequence.incrementAndGet();
    }

    public boolean isReadyEmpty() {
        return this.readyAds.isEmpty();
    }

    /**
     * Collects settings that the constructor passes to AdmobNativeLoader through the static
     * getters.
     */
    public static final class Builder {

        private Context context;
        private int adCount;
        private boolean preload;
        private boolean keepAlive;
        private String cacheKey;
        private AdConfig strategy = AdConfig.DEFAULT;
        private List<List<String>> placementGroups;

        private Builder() {
        }

        static String getCacheKey(Builder b) {
            return b.cacheKey;
        }

        static boolean getKeepAlive(Builder b) {
            return b.keepAlive;
        }

        static Context getContext(Builder b) {
            return b.context;
        }

        static int getAdCount(Builder b) {
            return b.adCount;
        }

        static boolean getPreload(Builder b) {
            return b.preload;
        }

        static AdConfig getStrategy(Builder b) {
            return b.strategy;
        }

        /**
         * Returns a raw List, which the constructor assigns unchecked to placementGroups.
         */
        static List getGroups(Builder b) {
            return b.placementGroups;
        }

        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder setStrategy(AdConfig strategy) {
            this.strategy = strategy;
            return this;
        }

        public NativeAdBuffer build() {
            return new NativeAdBuffer(this);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder setGroups(List<List<String>> groups) {
            this.placementGroups = groups;
            return this;
        }
    }
}
