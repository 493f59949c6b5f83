/*
 * Surface view that paints a stored drawable itself in onDraw instead of giving it to the base
 * view as its background, and every constructor turns drawing on so that onDraw runs.
 */
package com.privolor.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {

    private Drawable background;

    @Override
    public void setBackground(Drawable background) {
        // The drawable is only kept in this field and is not passed to the base view, so onDraw is
        // the only place it gets painted.
        this.background = background;
    }

    public VideoSurfaceView(Context context) {
        super(context);
        // SurfaceView skips onDraw by default, and clearing this flag lets the stored drawable be
        // painted.
        setWillNotDraw(false);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("RTR", "onDraw " + background);
        if (background != null) {
            // The drawable is stretched over the current clip rectangle, so it fills whatever
            // region is being redrawn.
            background.setBounds(canvas.getClipBounds());
            background.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
