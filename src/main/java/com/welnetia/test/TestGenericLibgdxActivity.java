/*
 * Shows GdxTestApp inside the libgdx_test layout through a GdxAndroidHost instead of extending the
 * libGDX Android application class. It uses the same 8-bit RGBA, 16-bit depth, no-stencil
 * configuration as GdxFrameLayout. A SurfaceView result gets a translucent pixel format but keeps
 * its default z-order, then goes into the layout's container.
 */
package com.welnetia.test;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.welnetia.test.app.GdxTestApp;
import com.privolor.keyboard.R;

public class TestGenericLibgdxActivity extends Activity
{
	SurfaceView surfaceView;
	@Override    
	protected void onCreate( Bundle savedInstanceState) 
	{        
		super.onCreate( savedInstanceState); 
		setContentView( R.layout.libgdx_test);	

		final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.r = 8;
		cfg.g = 8;
		cfg.b = 8;
		cfg.a = 8;

		cfg.depth = 16;
		cfg.stencil = 0;

		GdxAndroidHost gdxHost = new GdxAndroidHost(this);
		View gdxView = gdxHost.initializeForView( new GdxTestApp(), cfg);
		if ( gdxView instanceof SurfaceView)
		{
			surfaceView = (SurfaceView)gdxView;
			surfaceView.getHolder().setFormat( PixelFormat.TRANSLUCENT);
		}
		RelativeLayout container = (RelativeLayout)findViewById( R.id.containerLibGdx);
		container.addView( gdxView);
	}
}
