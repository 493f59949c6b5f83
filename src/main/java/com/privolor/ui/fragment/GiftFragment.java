/*
 * Shows a gift in a closable dialog. The gift view is bound to the "shortname" argument, and taps
 * on the background or the close button post a close request on the global event bus. canCloseNow
 * and onClose report when the dialog may close and delay finishing until the gift view is done.
 */
package com.privolor.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.privolor.analytics.Analytics;
import com.privolor.dialog.Closable;
import com.privolor.dialog.Events;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ui.view.GiftView;
import app.util.GlobalEventBus;
import callback.ActionCallback;

public class GiftFragment extends BaseFragment implements Closable
{

    GiftView giftView;

    @Override
    public int getLayoutId() {
        return R.layout.present_video;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        giftView = (GiftView)view.findViewById(R.id.presentVideo);
        // getArguments() must hold a "shortname" string; a fragment created without arguments
        // throws here.
        giftView.setGiftId(getArguments().getString("shortname"));
        view.findViewById(R.id.containerPresentVideo);
        // A tap anywhere on the root view counts as cancel, like the close button below: both post
        // the same close event and log the same analytics event.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalEventBus.getBus().post(new Events.CloseDialogEvent());
                Analytics.sendEvent("Gift_Dialog", "click_cancel", "");
            }
        });
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalEventBus.getBus().post(new Events.CloseDialogEvent());
                Analytics.sendEvent("Gift_Dialog", "click_cancel", "");

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public boolean canCloseNow() {
        // Closing is blocked only while the gift is in the win state and its curtain video is
        // still playing; in every other case this returns true.
        return giftView.state != GiftView.State.win || !giftView.curtainVideoView.isPlaying();
    }

    @Override
    public void onClose(final Runnable onFinished) {

        // Closing is handed to the gift view: onFinished runs only when its callback fires, and a
        // null onFinished is allowed.
        giftView.setVideo(new ActionCallback() {
            @Override
            public void callback() {
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
    }
}
