// Stand-in for Kohii (im.ene.kohii:kohii-core, not on Maven Central) kohii.v1.core.Playback: one video bound to
// one container, played by an ExoPlayer (the served exoplayer 2.14.2).
package kohii.v1.core;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;

public class Playback {

    /**
     * This stub never calls onAdded, onActive or onInActive, unlike Kohii, which calls them when a
     * playback is added to its manager and when it becomes active or inactive.
     */
    public interface StateListener {
        default void onAdded(Playback playback) {}

        default void onRemoved(Playback playback) {}

        default void onActive(Playback playback) {}

        default void onInActive(Playback playback) {}

        default void onPlaying(Playback playback) {}

        default void onPaused(Playback playback) {}

        default void onFirstFrameRendered(Playback playback) {}

        default void onEnded(Playback playback) {}
    }

    public interface ArtworkHintListener {
        void onArtworkHint(Playback playback, boolean shouldShow, long position, int state);
    }

    private final Object tag;
    private final ViewGroup container;
    private final SimpleExoPlayer player;
    private final List<StateListener> listeners = new ArrayList<>();

    Playback(Object tag, ViewGroup container, final SimpleExoPlayer player, final ArtworkHintListener artworkHintListener) {
        this.tag = tag;
        this.container = container;
        this.player = player;
        player.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player p, Player.Events events) {
                // The artwork (a still) should show until the video is playing.
                if (artworkHintListener != null) {
                    artworkHintListener.onArtworkHint(Playback.this, !player.isPlaying(), player.getCurrentPosition(), player.getPlaybackState());
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                for (StateListener l : new ArrayList<>(listeners)) l.onFirstFrameRendered(Playback.this);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                for (StateListener l : new ArrayList<>(listeners)) {
                    if (isPlaying) l.onPlaying(Playback.this);
                    else l.onPaused(Playback.this);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    for (StateListener l : new ArrayList<>(listeners)) l.onEnded(Playback.this);
                }
            }
        });
    }

    public Object getTag() {
        return tag;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    void setVolume(float volume) {
        player.setVolume(volume);
    }

    void release() {
        for (StateListener l : new ArrayList<>(listeners)) l.onRemoved(this);
        player.release();
    }
}
