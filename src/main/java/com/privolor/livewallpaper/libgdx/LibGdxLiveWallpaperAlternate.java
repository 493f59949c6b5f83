package com.privolor.livewallpaper.libgdx;

import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.video.VideoAppListener;

public class LibGdxLiveWallpaperAlternate extends LibGdxLiveWallpaper {
	@Override
	protected void createVideoListener() {
		Log.d("LibGdxLiveAlternate", "onInitListener ");
		videoListener = new VideoAppListener(new VideoAppListener.PathProvider() {
			@Override
			public String getPath() {
				// Reads the preference on every call, so a changed "movie_disk_path_alternate" is
				// picked up. Returns an empty string when it is unset.
				return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("movie_disk_path_alternate", "");
			}
		});
		initialize(videoListener);

	}
}
