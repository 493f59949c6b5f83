/*
 * Builds the app object graph from an AppModule and a DefaultModule and fills a BaseActivity's
 * injected fields from it. The SharedPreferences and Gson are created lazily under the component's
 * lock. Every activity injected by one component then shares the same two objects.
 */
package di;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.privolor.ui.activity.BaseActivity;
import com.privolor.ui.activity.BaseActivityMembersInjector;

import modules.AppModule;
import modules.DefaultModule;

/**
 * The component in the form Dagger's processor gives it: a builder taking the modules, and
 * inject() filling the activity's fields. Each object is made once, on first use.
 */
public final class DaggerAppComponent implements AppComponent {

    private final AppModule appModule;
    private final DefaultModule defaultModule;
    private SharedPreferences preferences;
    private Gson gson;

    private DaggerAppComponent(AppModule appModule, DefaultModule defaultModule) {
        this.appModule = appModule;
        this.defaultModule = defaultModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * synchronized covers the check and the creation together, so two threads injecting at once
     * still get a single instance.
     */
    private synchronized SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = appModule.provideSharedPreferences();
        }
        return preferences;
    }

    private synchronized Gson getGson() {
        if (gson == null) {
            gson = defaultModule.provideGson();
        }
        return gson;
    }

    @Override
    public void inject(BaseActivity activity) {
        // The first inject creates both objects; later injects reuse them.
        BaseActivityMembersInjector.injectPreferences(activity, getSharedPreferences());
        BaseActivityMembersInjector.injectGson(activity, getGson());
    }

    public static final class Builder {
        private AppModule appModule;
        private DefaultModule defaultModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public Builder defaultModule(DefaultModule defaultModule) {
            this.defaultModule = defaultModule;
            return this;
        }

        public AppComponent build() {
            // AppModule has no default, so building without it fails here rather than at the first
            // inject.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (defaultModule == null) {
                // A missing DefaultModule is replaced by a new instance made with its no-argument
                // constructor.
                defaultModule = new DefaultModule();
            }
            return new DaggerAppComponent(appModule, defaultModule);
        }
    }
}
