/*
 * Shows a layout and hands its SurfaceView to a VideoPlayerHolder so video is drawn onto that
 * surface, creating the holder in onCreate and releasing it in onDestroy.
 */
package com.privolor.livewallpaper.unity;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.R;
import app.wallpaper.VideoPlayerHolder;

public class TestExoPlayerActivity extends AppCompatActivity {

  private VideoPlayerHolder videoPlayerHolder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.trending_one_layout);
    SurfaceView surfaceView = findViewById(R.id.speed_control);

    // Kept until onDestroy releases its player.
    videoPlayerHolder = new VideoPlayerHolder(this);
    videoPlayerHolder.setVideoSurface(surfaceView);
  }

  @Override
  protected void onDestroy() {
    // onDestroy relies on onCreate having set the holder, and releases the player before the
    // superclass teardown.
    videoPlayerHolder.release();
    super.onDestroy();
  }

}
