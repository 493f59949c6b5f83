package app.wallpaper2;

import androidx.annotation.NonNull;

import kohii.v1.core.Playback;

import com.privolor.utils.ResourceLoadedState;

/**
 * Sends one Loaded report for a playback, on the first onFirstFrameRendered callback that finds the adapter has a
 * listener.
 */
class PlayerListener implements Playback.StateListener {

    final @NonNull PairedKeyboardAdapter adapter;
    final @NonNull PairedKeyboardAdapter.PairViewHolder holder;

    boolean pendingLoad;

    PlayerListener(@NonNull PairedKeyboardAdapter adapter,
                   @NonNull PairedKeyboardAdapter.PairViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.pendingLoad = true;
    }

    @Override
    public void onFirstFrameRendered(@NonNull Playback playback) {
        // If the listener is null on a call, pendingLoad stays true and the report is sent on a
        // later call.
        if (null != adapter.getListener() && pendingLoad) {
            pendingLoad = false;
            adapter.getListener().onResourceLoaded(holder.getBindingAdapterPosition(), ResourceLoadedState.Loaded);
        }
    }

}
