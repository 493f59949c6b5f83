package com.privolor.livewallpaper.libgdx;

import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.video.VideoAppListener;

public class LibGdxLiveWallpaperAlternate extends LibGdxLiveWallpaper {
	@Override
	protected void createVideoListener() {
		Log.d("LibGdxLiveAlternate", "onInitListener ");
		String path = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("wallpaper_disk_path_alternate", "");
		if (isImage(path)) {
			videoListener = new StaticImageWallpaper(path, null, getApplicationContext());
			initialize(videoListener);
			return;
		}
		videoListener = new VideoAppListener(new VideoAppListener.PathProvider() {
			@Override
			public String getPath() {
				// Reads the preference on every call, so a changed "wallpaper_disk_path_alternate"
				// (the wallpaper folder WallpaperHelper saves) is picked up; the video is its movie.mp4.
				return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("wallpaper_disk_path_alternate", "") + "/movie.mp4";
			}
		});
		initialize(videoListener);

	}
}
