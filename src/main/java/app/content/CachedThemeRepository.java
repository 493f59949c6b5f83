package app.content;

import com.privolor.data.AppAttrib;

import java.util.List;

import io.reactivex.Single;

/**
 * The theme lists from the server, each one kept locally as it arrives; when the server fails,
 * the list kept last time is given instead, or the error when none was kept.
 */
public class CachedThemeRepository {

    private static final String FEATURED = "featured";
    private static final String ALL = "all";
    private static final String RECENT = "recent";

    private final RemoteThemeRepository remote;
    private final LocalThemeRepository local;

    public CachedThemeRepository(RemoteThemeRepository remote, LocalThemeRepository local) {
        this.remote = remote;
        this.local = local;
    }

    public Single<List<AppAttrib>> getFeaturedApps() {
        return cached(FEATURED, remote.getFeaturedApps());
    }

    public Single<List<AppAttrib>> getAllApps() {
        return cached(ALL, remote.getAllApps());
    }

    public Single<List<AppAttrib>> getRecentApps() {
        return cached(RECENT, remote.getRecentApps());
    }

    /**
     * Loads the whole catalogue again. With force false the kept list is given when there is one.
     */
    public Single<List<AppAttrib>> refresh(boolean force) {
        if (!force) {
            List<AppAttrib> kept = local.load(RECENT);
            if (!kept.isEmpty()) {
                return Single.just(kept);
            }
        }
        return getRecentApps();
    }

    private Single<List<AppAttrib>> cached(String listName, Single<List<AppAttrib>> source) {
        return source
                .doOnSuccess(apps -> local.save(listName, apps))
                .onErrorResumeNext(error -> {
                    List<AppAttrib> kept = local.load(listName);
                    return kept.isEmpty() ? Single.error(error) : Single.just(kept);
                });
    }
}
