package di;

import com.privolor.ui.activity.BaseActivity;

import javax.inject.Singleton;

import dagger.Component;

import modules.AppModule;
import modules.DefaultModule;

/**
 * The app-wide object graph: the activities get their shared objects from it.
 */
@Singleton
@Component(modules = {AppModule.class, DefaultModule.class})
public interface AppComponent {

    void inject(BaseActivity activity);
}
