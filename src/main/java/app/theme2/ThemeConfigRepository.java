/*
 * Supplies the keyboard theme config and related app lists from a remote service. That service is
 * created in initialize, which must run before any other call. getConfigObservable builds its
 * stream lazily, only once: a cached non-empty config is emitted first, then the network result,
 * which replaces the cache when it is non-empty. Any error ends the stream with an empty
 * ThemeConfig, and the work is subscribed on the IO scheduler.
 */
package app.theme2;

import android.content.Context;
import android.util.Log;

import app.content.ApiClient;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.privolor.data.AppAttrib;
import com.privolor.keyboard.theme.ThemeConfig;

import java.util.List;

public class ThemeConfigRepository {

    private String shortName;
    private String secondaryName;
    private ApiClient.KeyboardApi themeService;
    private Observable<ThemeConfig> configObservable;
    /**
     * Holds the last non-empty config from the network. It is read only when the stream is first
     * built, so later fetches update this field without changing that stream's cached item.
     */
    private ThemeConfig cachedConfig;

    public void initialize(Context context, String shortName, String secondaryName) {
        this.shortName = shortName;
        this.secondaryName = secondaryName;
        initService();
    }

    private void initService() {

        themeService = ApiClient.createService(
                ApiClient.KeyboardApi
                        .class
        );
    }

    private void loadConfig() {

        Observable<ThemeConfig> cachedObservable = Observable.empty();
        boolean hasCachedConfig = cachedConfig != null && !cachedConfig.isEmpty();
        if (hasCachedConfig) {
            cachedObservable = Observable.just(cachedConfig);
        }

        Observable<ThemeConfig> networkObservable = themeService
                .getConfig(shortName)
                .map(this::onConfigFetched)
                .toObservable();

        this.configObservable = Observable.concat(
                cachedObservable,
                networkObservable
        )
                .onErrorReturnItem(new ThemeConfig())
                .subscribeOn(Schedulers.io());
    }

    private ThemeConfig onConfigFetched(ThemeConfig newConfig) throws Exception {

        Log.d("ConfigRepository", "getConfig - Received response, shortname `" + shortName + "`");

        // An empty or null response is passed on as an empty ThemeConfig and leaves the cache
        // untouched.
        if (newConfig == null || newConfig.isEmpty()) {
            return new ThemeConfig();
        }

        cachedConfig = newConfig;
        return cachedConfig;
    }

    public Observable<ThemeConfig> getConfigObservable() {

        if (configObservable == null) {
            loadConfig();
        }

        return configObservable;
    }

    public Flowable<List<AppAttrib>> getFavoriteApps() {
        return themeService.getKeyboards(shortName);
    }

    public Flowable<List<AppAttrib>> getRecommendedApps() {
        return themeService.getWallpapers(shortName);
    }
}
