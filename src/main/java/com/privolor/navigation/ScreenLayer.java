package com.privolor.navigation;

import com.privolor.keyboard.R;

/**
 * Declaration order matters. Stack code walks from last to first, so CONTENT must stay after MAIN
 * to be treated as topmost.
 */
public enum ScreenLayer {
    /**
     * If a new fragment is open on this layer, it will replace the previous fragment.
     */
    MAIN(R.id.content_frame),
    /**
     * New fragments on this layer, will be on top of the existing fragment, this is used to show
     * popups or fullscreen dialogs while keeping the content of the MAIN layer behind them.
     */
    CONTENT(R.id.content_frame_top);

    ScreenLayer(int containerId) {
        this.containerId = containerId;
    }

    int containerId;

    public int getContainerId() {
        return containerId;
    }
}
