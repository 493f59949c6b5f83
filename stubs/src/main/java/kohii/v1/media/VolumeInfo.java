// Stand-in for Kohii (im.ene.kohii:kohii-core, not on Maven Central) kohii.v1.media.VolumeInfo: mute flag and
// volume, with the library's two presets on its Companion.
package kohii.v1.media;

public class VolumeInfo {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final VolumeInfo DEFAULT_ACTIVE = new VolumeInfo(false, 1F);
        private static final VolumeInfo DEFAULT_INACTIVE = new VolumeInfo(true, 0F);

        private Companion() {}

        public VolumeInfo getDEFAULT_ACTIVE() {
            return DEFAULT_ACTIVE;
        }

        public VolumeInfo getDEFAULT_INACTIVE() {
            return DEFAULT_INACTIVE;
        }
    }

    private final boolean mute;
    private final float volume;

    public VolumeInfo(boolean mute, float volume) {
        this.mute = mute;
        this.volume = volume;
    }

    public boolean getMute() {
        return mute;
    }

    public float getVolume() {
        return volume;
    }
}
