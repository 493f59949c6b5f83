package app.promo;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.activation.ConfigResponse;

import app.util.StringUtils;

import ef.l_2;

import ii.z_2;

import ji.g_2;

import li.f_2;
import li.t_2;

import oh.c_2;
import oh.x_2;

import okhttp3.logging.HttpLoggingInterceptor;

public class ConfigViewModel extends AndroidViewModel {

  private z_2.b_2 retrofitBuilder = new z_2.b_2()
      .c("https://cdn.example/")
      .b(ki.a_2.f())
      .a(g_2.d());
  private ConfigApi configApi;
  private String locale;
  private String appId;
  private l_2<ConfigResponse> configStream;
  private boolean loading;
  private ConfigResponse config;

  public ConfigViewModel(Application application) {
    super(application);

    HttpLoggingInterceptor logging =
        new HttpLoggingInterceptor(message -> Log.d("ViewPagerViewModel", message));
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

    c_2 cache = new c_2(application.getApplicationContext().getCacheDir(), 5 * 1024 * 1024);

    x_2.a_2 okBuilder = new x_2.a_2();

    okBuilder.d(cache);
    okBuilder.a(logging);

    z_2 retrofit = this.retrofitBuilder.g(okBuilder.c()).e();
    this.configApi = retrofit.b(ConfigApi.class);
  }

  private ConfigResponse storeConfig(ConfigResponse config) throws Exception {
    Log.d("ViewPagerViewModel", "getconfig.php - Received response");
    if (config == null || config.isEmpty()) {
      return new ConfigResponse();
    }
    this.config = config;
    return this.config;
  }

  private void loadConfig() {
    l_2<ConfigResponse> cachedSource =
        this.config != null && StringUtils.isNotEmpty(this.config.icon)
            ? l_2.M(this.config)
            : l_2.A();
    this.configStream = l_2
        .f(
            cachedSource,
            this.configApi.fetchConfig(this.appId, this.locale).O(config -> this.storeConfig(config))
        )
        .C(new ConfigResponse())
        .x()
        .h0(zf.a_2.b());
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

  public l_2<ConfigResponse> getConfigStream() {
    if (this.configStream == null) {
      this.loadConfig();
    }
    return this.configStream;
  }

  public boolean isLoading() {
    return this.loading;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public interface ConfigApi {
    @f_2("https://cdn.example/getconfig.php")
    l_2<ConfigResponse> fetchConfig(@t_2("app") String appId, @t_2("local") String locale);
  }
}
