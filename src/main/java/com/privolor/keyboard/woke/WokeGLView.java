/*
 * GL surface view that pauses and resumes its renderer with the screen. A receiver for screen on
 * and off broadcasts is held only while the view is attached. It sends message 10 or 11 to a
 * handler, which calls the onScreenOff or onScreenOn hook and queues the renderer's sleep or
 * wakeup on the GL thread. Window visibility changes likewise hand the renderer this view or null.
 * Subclasses supply the renderer and may override the hooks.
 */
package com.privolor.keyboard.woke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public abstract class WokeGLView extends GLSurfaceView {
    private ScreenReceiver screenReceiver;
    /**
     * Uses the looper of the thread that constructs the view, so both hooks run there; renderer
     * calls go through queueEvent to the GL thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 10 is the screen-off message; every other message is treated as screen-on.
            if (msg.what == 10) {
                onScreenOff();
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        getRenderer().sleep();
                    }
                });
            } else {
                onScreenOn();
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        getRenderer().wakeup();
                    }
                });
            }

        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // VISIBLE gives the renderer a reference to this view; any other visibility clears it.
        final WokeGLView target = visibility == View.VISIBLE ? this : null;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                getRenderer().trySetRefs(target);
            }
        });
        // The superclass handling is posted to run later on the UI thread, after the renderer call
        // has been queued.
        post(new Runnable() {
            @Override
            public void run() {
                WokeGLView.super.onWindowVisibilityChanged(visibility);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScreenReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScreenReceiver();
    }

    public WokeGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onScreenOff() {

    }

    protected void onScreenOn() {

    }

    public void onStartAnimationComplete() {

    }

    public void onStartAnimationBegin() {

    }

    private class ScreenReceiver extends BroadcastReceiver {
        public boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                messageHandler.sendEmptyMessage(10);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
                // Pending messages are dropped first, so a screen-off not yet handled is discarded
                // and a quick off-then-on ends with the renderer awake.
                messageHandler.removeCallbacksAndMessages(null);
                messageHandler.sendEmptyMessage(11);
            }
        }
    }


    private void registerScreenReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        getContext().registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // Guards against a detach with no registered receiver; nulling afterwards turns a repeat
        // call into a no-op.
        if (screenReceiver == null) {
            return;
        }
        getContext().unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }

    protected abstract WokeRenderer getRenderer();
}
