package app.zalnovex;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.data.AppAttrib;
import com.privolor.keyboard.theme.ThemeConfig;

import java.util.List;

import app.theme2.ThemeConfigRepository;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Activity-scoped access to the app's theme config and its keyboard and wallpaper lists
 * (ThemeConfigRepository), shared by ZalnoVexFragment and the carousels.
 */
public class ThemeConfigViewModel extends AndroidViewModel {

    private final ThemeConfigRepository repository = new ThemeConfigRepository();

    public ThemeConfigViewModel(@NonNull Application application) {
        super(application);
        String packageName = application.getPackageName();
        repository.initialize(application, packageName.substring(packageName.lastIndexOf('.') + 1), "");
    }

    /**
     * Builds the config stream; it is fetched when observed.
     */
    public void loadConfig() {
        repository.getConfigObservable();
    }

    public Observable<ThemeConfig> observeConfig() {
        return repository.getConfigObservable();
    }

    public Single<List<AppAttrib>> loadKeyboards() {
        return repository.getFavoriteApps().firstOrError();
    }

    public Single<List<AppAttrib>> themeConfigStream() {
        return repository.getRecommendedApps().firstOrError();
    }
}
