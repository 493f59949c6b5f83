/*
 * Application base that publishes itself as a static instance on creation. It then builds the
 * Dagger AppComponent from an AppModule bound to this application and a DefaultModule, and
 * initializes the Singular SDK.
 */
package com.privolor.app;

import androidx.multidex.MultiDexApplication;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import di.AppComponent;
import di.DaggerAppComponent;

import modules.AppModule;
import modules.DefaultModule;

public class BaseWaveApp extends MultiDexApplication {

    private static BaseWaveApp instance;

    private AppComponent appComponent;

    /**
     * Returns null until onCreate has assigned the instance; getAppComponent likewise returns null
     * before onCreate.
     */
    public static BaseWaveApp getInstance() { return BaseWaveApp.instance; }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseWaveApp.instance = this;

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .defaultModule(new DefaultModule())
                .build();

        Singular.init(this, new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET"));
    }
}
