package app.content;

import com.privolor.data.AppAttrib;

import java.util.List;

import io.reactivex.Single;

/**
 * The theme lists as the content server gives them: newest (featured), most popular (all) and
 * the whole catalogue (recent).
 */
public class RemoteThemeRepository {

    private final ApiClient.ContentApi api = ApiClient.createService(ApiClient.ContentApi.class);

    public Single<List<AppAttrib>> getFeaturedApps() {
        return api.getNewKeyboards();
    }

    public Single<List<AppAttrib>> getAllApps() {
        return api.getTopKeyboards();
    }

    public Single<List<AppAttrib>> getRecentApps() {
        return api.getKeyboardList();
    }
}
