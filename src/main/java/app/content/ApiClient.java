package app.content;

import com.privolor.data.AppAttrib;
import com.privolor.data.KeyboardCategory;
import com.privolor.feature.boomtext.BackgroundResource;
import com.privolor.keyboard.theme.ThemeConfig;

import java.util.List;

import config.ServerUrl;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server's API (theme and wallpaper lists, categories, boom-text backgrounds, the
 * theme config), under the app's API address. Calls run on the io scheduler.
 */
public class ApiClient {

    /**
     * The theme config and the keyboard and wallpaper lists, asked for one theme's short name.
     */
    public interface KeyboardApi {

        @GET("config")
        Flowable<ThemeConfig> getConfig(@Query("shortname") String shortName);

        @GET("keyboards")
        Flowable<List<AppAttrib>> getKeyboards(@Query("shortname") String shortName);

        @GET("wallpapers")
        Flowable<List<AppAttrib>> getWallpapers(@Query("shortname") String shortName);
    }

    public interface ContentApi {

        @GET("categories/keyboards")
        Single<List<KeyboardCategory>> getKeyboardCategories();

        @GET("categories/wallpapers")
        Single<List<KeyboardCategory>> getWallpaperCategories();

        @GET("wallpapers/top")
        Single<List<AppAttrib>> getTopWallpapers(@Query("page") int page, @Query("size") int size);

        @GET("wallpapers/new")
        Single<List<AppAttrib>> getNewWallpapers(@Query("page") int page, @Query("size") int size);

        @GET("livewallpapers")
        Single<List<AppAttrib>> getWallpapers();

        @GET("keyboards")
        Single<List<AppAttrib>> getKeyboardList();

        @GET("new")
        Single<List<AppAttrib>> getNewKeyboards();

        @GET("top")
        Single<List<AppAttrib>> getTopKeyboards();

        @GET("boomtexts")
        Single<List<BackgroundResource>> getBoomTexts();
    }

    /**
     * Builds an implementation of serviceClass for the API address in force now.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(new OkHttpClient())
                .build();
        return retrofit.create(serviceClass);
    }
}
