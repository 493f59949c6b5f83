// Stand-in for Kohii (im.ene.kohii:kohii-core, not on Maven Central) kohii.v1.core.Manager: the playbacks of one
// fragment, and the scrolling views (buckets) they sit in.
package kohii.v1.core;

import android.view.View;

import kohii.v1.media.VolumeInfo;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    final List<View> buckets = new ArrayList<>();
    final List<Playback> playbacks = new ArrayList<>();
    VolumeInfo volumeInfo = VolumeInfo.Companion.getDEFAULT_ACTIVE();

    public Manager addBucket(View view) {
        if (!buckets.contains(view)) buckets.add(view);
        return this;
    }

    public void applyVolumeInfo(VolumeInfo info) {
        volumeInfo = info;
        for (Playback p : playbacks) p.setVolume(info.getMute() ? 0F : info.getVolume());
    }

    public VolumeInfo getVolumeInfo() {
        return volumeInfo;
    }

    void add(Playback playback) {
        playbacks.add(playback);
        playback.setVolume(volumeInfo.getMute() ? 0F : volumeInfo.getVolume());
    }

    void remove(Playback playback) {
        playbacks.remove(playback);
    }
}
