/*
 * Opens the system live wallpaper chooser with UnityWallpaperService already selected. This
 * activity's layout wires a click on the settingsSummary view to that launch.
 */
package com.privolor.livewallpaper.unity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.R;

public class UnityMainActivity
        extends AppCompatActivity {

    private void onLaunchClick(View view) {
        launchWallpaperPicker(this);
    }

    /**
     * Static, so any Context can open the chooser without going through this activity.
     */
    public static void launchWallpaperPicker(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Naming the component makes the chooser show this service directly instead of a list of
        // all live wallpapers.
        intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, UnityWallpaperService.class));

        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The method reference forwards the clicked view to onLaunchClick, which ignores it.
        findViewById(R.id.settingsSummary).setOnClickListener(this::onLaunchClick);
    }
}
