/*
 * Plays a video as wallpaper: create builds an Android video player sized to the screen and starts
 * the file at the provider's absolute path, and render draws frames only after the player reports
 * a video size. Restarts requested through restart or refreshPath are carried out later on the
 * render thread. There, doRestart stops and disposes the player and runs create again, which reads
 * whatever provider is current. Home-screen pixel offsets are passed to the player for panning,
 * and pause, resume and dispose go to the player when one exists.
 */
package com.badlogic.gdx.video;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.welnetia.test.app.GdxTestApp;

import java.io.FileNotFoundException;

/**
 * Wallpaper application that plays a video file from the path given by a {@link PathProvider}.
 */
public class VideoAppListener implements ApplicationListener, AndroidWallpaperListener
{
	private static final String TAG = "VideoAppListener";

	@Override public void previewStateChange (boolean isPreviewMode) {

	}

	@Override public void iconDropped (int x, int y) {
	}

	public interface PathProvider {
		String getPath();
	}

	GdxTestApp test = new GdxTestApp();

	public static final String MP4_FILE_NAME = "live_test_15.mp4";

	VideoPlayer videoPlayer;

	public PathProvider pathProvider;
	/**
	 * Set by the size callback once the player knows the video dimensions; until then render only
	 * clears the screen.
	 */
	boolean videoLoaded = false;

	public VideoAppListener(final PathProvider pathProvider)
	{
		this.pathProvider = pathProvider;
	}

	@Override
	public void create()
	{
		String devInfo = "gdx  w " + Gdx.graphics.getWidth() + " h " + Gdx.graphics.getHeight();

		videoPlayer = new com.badlogic.gdx.video.VideoPlayerAndroid();

		videoPlayer.resize( Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		videoPlayer.setOnVideoSizeListener(new VideoPlayer.VideoSizeListener() {

			@Override
			public void onVideoSize(float width, float height)
			{
				videoLoaded = true;
			}
		});


		try
		{
			// The path is read from the provider on every create, so a provider replaced by
			// refreshPath takes effect at the next rebuild.
			FileHandle f = Gdx.files.absolute( pathProvider.getPath());
			
			Gdx.app.log( TAG, "Loading file : "+f.file().getAbsolutePath());
			
			videoPlayer.play(f);



		} catch (FileNotFoundException e) {
			// A missing file is only logged, and create returns normally with the player already
			// built.
			Gdx.app.log( TAG, "Err: "+e);
		} 


	}

	@Override
	public void dispose()
	{
		if(videoPlayer!=null)
			videoPlayer.dispose();
	}
	float pixelOffset;

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// Only the horizontal pixel offset is kept. It goes with the fractional xOffset to the
		// Android player, which is the concrete type that create builds.
		pixelOffset= xPixelOffset;
		String offsetInfo = "offsetChange xOffset "+xOffset+" yOffset "+yOffset+" xPixelOffset "+xPixelOffset+" yPixelOffset "+yPixelOffset;
		((VideoPlayerAndroid)videoPlayer).doTranslate(xOffset, pixelOffset);
	}

  public boolean needsGL20() {
    return true;
  }

  /**
   * Set by restart and cleared by render, which then runs doRestart on the GL thread.
   */
  private boolean videoRestart;
  
  /**
   * Only acts once a player exists. The old player is stopped and released before create makes a
   * new one and reloads the path.
   */
  public void doRestart()
  {
		if(videoPlayer!=null) {
			videoPlayer.stop();
			videoPlayer.dispose();
			this.create();
		}
  }

  @Override
  public void pause()
  {
		if(videoPlayer!=null)
			videoPlayer.pause();
  }
  
  /**
   * If the video is still playing, restart returns at once and the new path waits until some later
   * create reads it.
   */
  public void refreshPath( final String path)
  {
	  	pathProvider = new VideoAppListener.PathProvider() {
			@Override
			public String getPath() {
				return path;
			}
		};
		restart();
  }
  
  @Override
  public void render()
  {
		Gdx.gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT);
		if(videoLoaded)
			videoPlayer.render();
		// the restart is deferred to the render thread
		if(videoRestart)
		{
			videoRestart=false;
			doRestart();
		}
  }
  
  public void restart() {

		if(videoPlayer==null)
			return;
	      // A playing video is left alone; only a player that is not playing is restarted and then
	      // rebuilt on the next frame.
	      if(videoPlayer.isPlaying())
	    	  return;
	      videoPlayer.restart();
	      videoRestart=true;
	      }

  @Override
  public void resize (int width, int height)
  {
  
  }


  @Override
  public void resume()
  {
	  if(videoPlayer!=null)
			videoPlayer.resume();
  }
}
