/*
 * Fetches a ConfigResponse from the server's getconfig.php endpoint using Retrofit with RxJava 2
 * and Gson, over an OkHttp client with a disk cache that every instance shares. The constructor
 * builds configApi once. getConfigStream builds a single stream on its first call. That stream
 * emits the config held in memory if its icon is non-empty, and otherwise the network result.
 * storeConfig keeps each non-empty network response in memory. appId and locale must be set before
 * the first getConfigStream call.
 */
package app.promo;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.activation.ConfigResponse;

import app.util.StringUtils;

import config.ServerUrl;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

public class ConfigViewModel extends AndroidViewModel {

  /**
   * Retrofit resolves relative paths such as getconfig.php against the base URL only when the URL
   * ends with a slash, which is why "/" is appended.
   */
  private Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
      .baseUrl(ServerUrl.getServerUrl() + "/")
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
  private ConfigApi configApi;
  private String locale;
  private String appId;
  private Observable<ConfigResponse> configStream;
  private boolean loading;
  private ConfigResponse config;
  /**
   * One cache for the whole process, created on first use by getSharedCache.
   */
  private static Cache sharedCache;

  /**
   * Synchronized so that two view models built at the same time cannot each open a Cache on the
   * same directory. The size limit is 5 * 1024 * 1024 = 5,242,880 bytes.
   */
  private static synchronized Cache getSharedCache(Application application) {
    if (sharedCache == null) {
      sharedCache = new Cache(application.getApplicationContext().getCacheDir(), 5 * 1024 * 1024);
    }
    return sharedCache;
  }

  public ConfigViewModel(Application application) {
    super(application);

    HttpLoggingInterceptor logging =
        new HttpLoggingInterceptor(message -> Log.d("ViewPagerViewModel", message));
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

    Cache cache = getSharedCache(application);

    OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();

    okBuilder.cache(cache);
    okBuilder.addInterceptor(logging);

    // The client is set on the builder before build, so every configApi call goes through the
    // shared cache and the BASIC logging interceptor, which logs only the request and response
    // lines.
    Retrofit retrofit = this.retrofitBuilder.client(okBuilder.build()).build();
    this.configApi = retrofit.create(ConfigApi.class);
  }

  private ConfigResponse storeConfig(ConfigResponse config) throws Exception {
    Log.d("ViewPagerViewModel", "getconfig.php - Received response");
    // A null or empty response is replaced by a fresh ConfigResponse and does not overwrite a
    // config stored earlier.
    if (config == null || config.isEmpty()) {
      return new ConfigResponse();
    }
    this.config = config;
    return this.config;
  }

  /**
   * The request is subscribed on the io scheduler. No observeOn is applied, so subscribers receive
   * items on that thread unless they add one.
   */
  private void loadConfig() {
    // The in-memory copy counts only if its icon is non-empty. Otherwise this source completes at
    // once and concat moves on to the network.
    Observable<ConfigResponse> cachedSource =
        this.config != null && StringUtils.isNotEmpty(this.config.icon)
            ? Observable.just(this.config)
            : Observable.empty();
    // concat subscribes to the network only after cachedSource completes, and first stops at the
    // first item, so a usable in-memory config means no request is made. If neither source emits,
    // the default new ConfigResponse is emitted. appId and locale are read here, when the call is
    // built.
    this.configStream = Observable
        .concat(
            cachedSource,
            this.configApi.fetchConfig(this.appId, this.locale).map(config -> this.storeConfig(config))
        )
        .first(new ConfigResponse())
        .toObservable()
        .subscribeOn(Schedulers.io());
  }

  public String getAppId() {
    return this.appId;
  }
  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  /**
   * Builds the stream on the first call and then returns the same Observable, so later changes to
   * appId or locale do not reach it.
   */
  public Observable<ConfigResponse> getConfigStream() {
    if (this.configStream == null) {
      this.loadConfig();
    }
    return this.configStream;
  }

  /**
   * Only holds a flag for callers; nothing else in this class reads or sets it.
   */
  public boolean isLoading() {
    return this.loading;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  /**
   * Sends appId as the app query parameter and locale as local.
   */
  public interface ConfigApi {
    @GET("getconfig.php")
    Observable<ConfigResponse> fetchConfig(@Query("app") String appId, @Query("local") String locale);
  }
}
