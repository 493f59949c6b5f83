package modules;

import com.google.gson.Gson;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Objects that need nothing from the app: the shared Gson.
 */
@Module
public class DefaultModule {

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }
}
