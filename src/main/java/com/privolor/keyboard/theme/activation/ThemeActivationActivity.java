/*
 * Shows the activation steps for one theme in a fragment and, when an ActivationLauncher event
 * arrives on the app's event bus, saves that theme as selected and closes with RESULT_OK. The
 * short name from the intent extra drives both the fragment and the saved package name.
 */
package com.privolor.keyboard.theme.activation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privolor.keyboard.R;

import app.promo.EventBus;
import app.settings.ThemeDiskManager;
import app.settings.ThemeManager;
import config.AppConfig;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Hosts the activation steps (ThemeActivationFragment) for the theme in extra_theme_shortname,
 * started by Navigator.openThemeActivation. The last step posts ActivationLauncher on
 * app.promo.EventBus: the theme is selected in ThemeManager and the activity finishes.
 */
public class ThemeActivationActivity extends AppCompatActivity {

    public static class ActivationLauncher {
    }

    private Disposable launcherSubscription;

    private String getThemeShortName() {
        String shortName = getIntent().getStringExtra("extra_theme_shortname");
        // A missing extra becomes an empty string, so the package name built later never contains
        // the text null.
        return shortName != null ? shortName : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_activation);

        // After recreation the fragment manager restores the fragment itself, so it is only added
        // on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_content, ThemeActivationFragment.newInstance(getThemeShortName()))
                    .commit();
        }

        // The event is handled on the main thread because applyTheme finishes the activity; the
        // subscription is kept so onDestroy can dispose it and a finished activity stops reacting.
        launcherSubscription = EventBus.instance.observe(ActivationLauncher.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> applyTheme());
    }

    private void applyTheme() {
        String shortName = getThemeShortName();
        // The package name is the configured theme prefix, a dot, then the short name, e.g. prefix
        // plus ".neon" for the short name neon.
        String packageName = AppConfig.themePrefix + "." + shortName;
        boolean fromFile = ThemeDiskManager.isThemeInstalled(this, packageName, shortName);
        ThemeManager.getInstance(this).saveSelectedTheme(packageName, shortName, fromFile);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // Back first moves the fragment to its previous page; only when goToPreviousPage returns
        // false does the activity handle it normally.
        if (fragment instanceof ThemeActivationFragment && ((ThemeActivationFragment) fragment).goToPreviousPage()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (launcherSubscription != null) {
            launcherSubscription.dispose();
        }
        super.onDestroy();
    }
}
