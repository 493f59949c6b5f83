/*
 * Runs GdxTestApp as a libGDX application embedded in the libgdx_test layout's container instead
 * of filling the screen. The configuration keeps the status bar, turns off audio and immersive
 * mode, and opts out of the API-18 GL surface view.
 */
package com.welnetia.test;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.welnetia.test.app.GdxTestApp;
import com.privolor.keyboard.R;

public class LibGdxActivity extends AndroidApplication
{
	@Override    
	protected void onCreate( Bundle savedInstanceState) 
	{        
		super.onCreate( savedInstanceState); 
		setContentView( R.layout.libgdx_test);	

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		cfg.hideStatusBar = false;
		cfg.disableAudio = true;
		cfg.useImmersiveMode = false;
		
		// Alpha bits let the translucent surface format set below show transparent pixels over the
		// layout.
		cfg.a = 8;
		cfg.b = 8;
		cfg.g = 8;
		cfg.r = 8;

		cfg.useGLSurfaceView20API18=false;
		View gdxView = initializeForView( new GdxTestApp(), cfg);
		String viewInfo = "initializeForView "+gdxView.getClass().getSimpleName();

		// A SurfaceView is made translucent and drawn above the window before being added to the
		// container.
		if ( graphics.getView() instanceof SurfaceView)
		{
			SurfaceView glView = (SurfaceView)graphics.getView();
			glView.getHolder().setFormat( PixelFormat.TRANSLUCENT);
			glView.setZOrderOnTop(true);
		}

		RelativeLayout container = (RelativeLayout)findViewById( R.id.containerLibGdx);
		container.addView( gdxView);
	}
}
