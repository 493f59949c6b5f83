package imaging;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import java.util.Collections;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Palettes for tinting the carousel ad buttons after the selected preview image.
 */
public class PaletteUtils {

    /**
     * Generated off the main thread. A bitmap that yields no swatch gives the palette of
     * defaultColor.
     */
    public static Single<Palette> fromBitmap(final Bitmap bitmap, final int defaultColor) {
        return Single.fromCallable(() -> {
            Palette palette = Palette.from(bitmap).generate();
            return palette.getSwatches().isEmpty() ? fromColor(defaultColor) : palette;
        }).subscribeOn(Schedulers.computation());
    }

    public static Palette fromColor(int color) {
        return Palette.from(Collections.singletonList(new Palette.Swatch(color, 1)));
    }
}
