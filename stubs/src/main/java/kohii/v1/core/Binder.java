// Stand-in for Kohii (im.ene.kohii:kohii-core, not on Maven Central) kohii.v1.core.Binder: binds a video URL to a
// container (a PlayerView or a plain ViewGroup). The video plays, with the options given, while the container is
// on screen, and its player is released when the container leaves the screen.
package kohii.v1.core;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Binder {

    public static class Options {
        private Object tag;
        private int repeatMode = Player.REPEAT_MODE_OFF;
        private Playback.ArtworkHintListener artworkHintListener;

        public Playback.ArtworkHintListener getArtworkHintListener() {
            return artworkHintListener;
        }

        public void setArtworkHintListener(Playback.ArtworkHintListener listener) {
            this.artworkHintListener = listener;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public int getRepeatMode() {
            return repeatMode;
        }

        public void setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
        }
    }

    private final Manager manager;
    private final String url;
    private final Options options;

    public Binder(Manager manager, String url, Options options) {
        this.manager = manager;
        this.url = url;
        this.options = options;
    }

    public void bind(final ViewGroup container, final Function1<Playback, Unit> callback) {
        final Object key = options.getTag() != null ? options.getTag() : container;
        final Object previous = container.getTag(R_ID);
        if (previous instanceof Playback) {
            ((Playback) previous).release();
            manager.remove((Playback) previous);
        }
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(container.getContext()).build();
        player.setRepeatMode(options.getRepeatMode());
        player.setMediaItem(MediaItem.fromUri(url));
        final Playback playback = new Playback(key, container, player, options.getArtworkHintListener());
        container.setTag(R_ID, playback);
        if (container instanceof PlayerView) ((PlayerView) container).setPlayer(player);
        manager.add(playback);
        if (callback != null) callback.invoke(playback);
        player.prepare();
        // This stub starts the video as soon as the container is attached to a window and stops it
        // only on detach, unlike Kohii, whose manager plays a video by how much of its container
        // is visible in a bucket.
        player.setPlayWhenReady(container.isAttachedToWindow());
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (container.getTag(R_ID) == playback) player.setPlayWhenReady(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (container.getTag(R_ID) == playback) {
                    container.setTag(R_ID, null);
                    if (container instanceof PlayerView) ((PlayerView) container).setPlayer(null);
                    manager.remove(playback);
                    playback.release();
                }
            }
        });
    }

    /** A view-tag key of the stand-in's own (any id-like int outside the app's ids works for setTag(int, Object)). */
    private static final int R_ID = 0x7f7f0001;
}
