/*
 * Hosts a libGDX view inside a FrameLayout and passes touches to a GdxTouchListener application.
 * One second after the layout is attached, recreateGdxView builds a fresh listener and host with
 * an 8-bit RGBA, 16-bit depth, no-stencil configuration and adds the new view. A SurfaceView
 * result is made translucent and placed above the window. onTouchEvent hands each event to the
 * current listener, if one exists yet, before normal handling.
 */
package com.welnetia.test;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.welnetia.test.app.GdxTouchListener;

public class GdxFrameLayout extends FrameLayout
{
	View gdxView;
	SurfaceView surfaceView;
	
	private GdxTouchListener gdxApp;

	public GdxFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GdxFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
 
	/**
	 * Can run more than once: the old view is removed first so only one libGDX view stays a child,
	 * and gdxApp is replaced so touches reach the new listener.
	 */
	public void recreateGdxView() 
	{
		if(gdxView!=null)
			removeView( gdxView);

		final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.r = 8;
		cfg.g = 8;
		cfg.b = 8;
		cfg.a = 8;

		cfg.depth = 16;
		cfg.stencil = 0;

		gdxApp = new GdxTouchListener();

		GdxAndroidHost gdxHost = new GdxAndroidHost(getContext());
		gdxView = gdxHost.initializeForView( gdxApp, cfg);

		if ( gdxView instanceof SurfaceView)
		{
			surfaceView = (SurfaceView)gdxView;
			// translucent surface drawn above the window
			surfaceView.getHolder().setFormat( PixelFormat.TRANSLUCENT);
			surfaceView.setZOrderOnTop(true);
		}
		
		addView( gdxView);
	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		// Building the view waits 1000 ms after attach; touches before then find gdxApp null and
		// are skipped.
		postDelayed( new Runnable() {
			
			public void run() 
			{
				recreateGdxView();
			}
		}, 1000);
	}

	@Override
	public boolean onTouchEvent( MotionEvent event) 
	{
		String touchInfo = "onTouchEvent "+gdxApp;
		
		if ( gdxApp!=null)
			
			gdxApp.handleTouch( event, (int)event.getY(), (int)event.getX());

		// The event still goes through FrameLayout handling whatever the listener does with it.
		return super.onTouchEvent(event);
	}
}
