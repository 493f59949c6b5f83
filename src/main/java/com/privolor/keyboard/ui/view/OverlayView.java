/*
 * A full-screen dimmed layer holding a generic dialog container, shown and hidden through events
 * on the global bus. doOverlay changes the whole layer. doProgress, for Show, first shows the
 * layer through doOverlay and then shows the dialog container in that step's callback; for Hide,
 * it hides only the dialog container. Every visibility change is posted to the target view's queue
 * and runs an optional callback when done, which is how the steps are chained. Taps on the layer
 * hide it only while interactive is true.
 */
package com.privolor.keyboard.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.grafik.f;
import com.b.a.h;
import com.privolor.keyboard.R;
import com.privolor.keyboard.layout.ViewAnimations;
import com.privolor.keyboard.logging.Logger;
import com.privolor.keyboard.ui.ActivityTracker;
import com.privolor.keyboard.ui.DialogDecorator;
import app.util.GlobalEventBus;

public class OverlayView extends RelativeLayout {

    public static enum OverlayAction {
        Show,
        Hide
    }

    /**
     * Built in a chained style, since withCallback and withSender return the same request. Its
     * callback runs after the visibility change is applied.
     */
    public static class OverlayRequest {
        Object sender;

        public OverlayAction getAction() {
            return action;
        }

        public OverlayAction action;

        public OverlayRequest(OverlayAction action) {
            this.action = action;
        }

        public OverlayRequest withCallback(f callback) {
            this.callback = callback;
            return this;
        }

        private f callback;
        private int duration;
        public OverlayRequest withSender(Object sender) {
            this.sender = sender;
            return this;
        }
        /**
         * The duration field is never assigned, so this returns 0 and doOverlay changes visibility
         * immediately.
         */
        public int getDuration() {
            return duration;
        }
        public Object getSender() {
            return sender;
        }
    }

    /**
     * Like OverlayRequest, but its callback is public. That callback runs after the dialog
     * container's change, at the end of the chain.
     */
    public static class ProgressEvent {
        Object sender;
        public f callback;

        public OverlayAction action;

        public ProgressEvent(OverlayAction action) {
            this.action = action;
        }
        public ProgressEvent withSender(Object sender) {
            this.sender = sender;
            return this;
        }
        public Object getSender() {
            return sender;
        }
        public OverlayAction getAction() {
            return action;
        }

        public ProgressEvent withCallback(f callback) {
            this.callback = callback;
            return this;
        }
    }

    public OverlayView(Context context) {
        super(context);
        initView();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {

        // Registration happens here and again in onAttachedToWindow; any exception from either is
        // swallowed.
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e){}

        setDimmed(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interactive) {
                    // Inside the anonymous listener, this is the listener object, so that is what
                    // gets recorded as sender. The request reaches doOverlay through the bus.
                    GlobalEventBus.getBus().post(new OverlayRequest(OverlayAction.Hide).withSender(this));

                    if(ActivityTracker.getInstance().isShowing()) {
                        ActivityTracker.getInstance().dismiss();
                    }
                }
            }
        });

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(li.inflate(R.layout.dialog_generic, this, false));

        // The dialog container starts GONE along with the whole layer, and only doProgress changes
        // it.
        dialogContainer = findViewById(R.id.containerDialog);

        DialogDecorator dialogDecorator = new DialogDecorator(dialogContainer);
        dialogDecorator.apply();

        dialogContainer.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered again after a detach, which unregisters.
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e){}
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e){}
    }

    View dialogContainer;

    /**
     * Starts false, so taps are ignored until one second after a progress Hide. A progress Show
     * sets it back to false.
     */
    private boolean interactive = false;

    @h
    public void doProgress(final ProgressEvent progressEvent) {
        Log.d("OverlayView", "doProgress " + progressEvent + " " + progressEvent.getAction() + " sender " + progressEvent.getSender());

        final boolean visible = progressEvent.getAction() == OverlayAction.Show;

        if(visible) {
            interactive = false;
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    interactive = true;
                }
            }, 1000);
        }

        // For Show, doOverlay first shows the whole layer, then this callback schedules the dialog
        // container with duration 0 and passes on the event's callback. For Hide, the callback is
        // called directly, so only the dialog container is hidden.
        OverlayRequest request = new OverlayRequest(progressEvent.getAction()).withCallback(new f() {
            @Override
            public void a() {

                scheduleOverlay(dialogContainer ,visible, 0, progressEvent.callback);
            }
        }).withSender(this);

        if(visible) {
            // Called directly, not through the bus, so only this overlay handles it.
            doOverlay(request);
        } else {
            request.callback.a();
        }
    }

    @h
    public void doOverlay(OverlayRequest request) {
        Log.d("OverlayView", "doOverlay " + request + " " + request.getAction() + " sender " + request.getSender());

        boolean visible = request.getAction() == OverlayAction.Show;
        scheduleOverlay(this, visible, request.getDuration(), request.callback);
    }

    private void setDimmed(boolean dimmed) {
        if (dimmed) {
            setBackgroundColor(Color.parseColor("#CF000000"));
        } else {
            setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * View.post runs the change later on the UI thread, after any work already in the view's
     * queue.
     */
    private void scheduleOverlay(final View view, final boolean show, final long duration, final f callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                applyVisibility(view, show, duration, callback);
            }
        });
    }

    private void applyVisibility(final View view, final boolean show, final long duration, final f callback) {

        Logger.log("OverlayView", "doShow() " + show + " duration " + duration);

        // When the view is already in the target state, only the callback runs, so a chained step
        // still follows. INVISIBLE counts as neither state.
        if (view.getVisibility() == View.VISIBLE && show || view.getVisibility() == View.GONE && !show) {
            Logger.log("OverlayView","doShow() for " + view + " returning, visibility already " + view.getVisibility() + " alpha " + view.getAlpha());
            if (callback != null) {
                callback.a();
            }
            return;
        }

        // On this immediate path, visibility is set and the callback is handed to
        // ViewAnimations.runAfterLayout rather than called here. Alpha is left as it is.
        if (duration <= 0) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            ViewAnimations.runAfterLayout(view, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.a();
                    }
                }
            });
        } else {

            // A fade-in starts from alpha 0 with the view already visible. A fade-out starts from
            // the current alpha and sets GONE only in onAnimationEnd.
            if(show){
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0f);
            }

            view.animate()
                    .alpha(show ? 1f : 0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            view.setVisibility(show ? View.VISIBLE: View.GONE);

                            if (callback != null) {
                                callback.a();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .setDuration(duration)
                    .start();
        }
    }
}
