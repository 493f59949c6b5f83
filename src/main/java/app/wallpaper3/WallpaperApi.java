/*
 * Defines a Retrofit interface that fetches a CDN config and lists of visual-effect resources,
 * plus a generic factory that turns such an interface into a working client. createService wires
 * in the app's OkHttp client, Gson for JSON bodies and an RxJava2 adapter, so each call returns an
 * Observable.
 */
package app.wallpaper3;

import android.content.Context;

import app.content.HttpClientFactory;
import app.vfx.VfxEntry;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import java.util.List;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.OkHttpClient;

import com.google.gson.annotations.SerializedName;

public class WallpaperApi {

    public static class CdnConfig {
        /**
         * Maps a JSON key that contains a dot, which cannot be a Java field name.
         */
        @SerializedName("cdn.lw_community")
        public String cdnHost;
    }

    public interface WallpaperService2 {
        @GET("configs")
        Observable<CdnConfig> fetchConfigs();

        @GET("res/vfx")
        Observable<List<VfxEntry>> fetchVfxResources(@Query("challenge") String challenge);
    }

    /**
     * Builds an implementation of {@code serviceClass} that talks to {@code baseUrl}
     * through the app's HTTP client.
     */
    public static <S> S createService(Context context, Class<S> serviceClass, String baseUrl) {
        // The client is built from the application context rather than the caller's context.
        OkHttpClient client = HttpClientFactory.createClient(context.getApplicationContext());

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client);

        Retrofit retrofit = builder.build();

        return retrofit.create(serviceClass);
    }
}
