/*
 * Wraps a Picasso request so it runs either at once or through a sequential queue driven by the
 * global event bus. loadInto stores the target and callback, then either posts a start event to
 * the bus or calls the event's startRequest directly. start hands the load to Picasso and, in
 * queue mode, posts the same event again marked success or error. With retry enabled, a failed
 * load starts once more before the caller hears of the error.
 */
package com.privolor.task;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.privolor.feature.Config;

import app.util.GlobalEventBus;

public class PicassoImageRequest implements ImageTaskLoader.ImageTaskRequest {
    ImageView target;
    RequestCreator requestCreator;
    private ImageTaskLoader.ImageTaskCallback callback;
    /**
     * One event per loadInto call. It is reused for the result posts and for the retry.
     */
    private ImageTaskQueue.TaskStartEvent event;
    /**
     * Never reset, so calling loadInto again on the same object gets no retry.
     */
    private int retryCount =0;

    public PicassoImageRequest(RequestCreator requestCreator) {
        this.requestCreator = requestCreator;
    }

    @Override
    public void loadInto(final ImageView target, final ImageTaskLoader.ImageTaskCallback callback )
    {
        this.target = target;
        this.callback = callback;

        // start reads target, callback and event, so loadInto must run before start.
        this.event = new ImageTaskQueue.TaskStartEvent(this);

        if (Config.IMAGE_TASK_QUEUE_SEQUENTIAL.isEnabled()) {
            GlobalEventBus.getBus().post(event);
        } else {
            this.event.startRequest();
        }
    }

    @Override
    public ImageTaskLoader.ImageTaskRequest setTag(Object tag)
    {
        this.requestCreator.tag(tag);
        // Returns this so calls can chain before loadInto.
        return this;
    }

    /**
     * Starts loading; with the sequential queue enabled this is triggered through the event bus.
     */
    @Override
    public void start() {
        requestCreator.into(target, new Callback() {
            @Override
            public void onSuccess() {
                if (Config.IMAGE_TASK_QUEUE_SEQUENTIAL.isEnabled()) {
                    event.state = ImageTaskQueue.TaskStartEvent.State.success;
                    GlobalEventBus.getBus().post(event);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                // In queue mode the error is posted before any retry, so the event goes out marked
                // error and is then started again.
                if (Config.IMAGE_TASK_QUEUE_SEQUENTIAL.isEnabled()) {
                    event.state = ImageTaskQueue.TaskStartEvent.State.error;
                    GlobalEventBus.getBus().post(event);
                }

                // With retry on, there is at most one retry; callback.onError follows its failure.
                if (Config.IMAGE_TASK_RETRY.isEnabled() && retryCount < 1) {
                    retryCount++;
                    event.startRequest();
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }
}
