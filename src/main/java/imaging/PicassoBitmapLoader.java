package imaging;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads one image through Picasso into a Target and emits the bitmap (Single.create source).
 * Picasso targets are set on the main thread, so the Single is subscribed on it.
 */
public class PicassoBitmapLoader implements SingleOnSubscribe<Bitmap> {
    private final Picasso picasso;
    private final String url;
    // Picasso holds targets weakly; the loader keeps it until the load ends.
    private Target target;

    private PicassoBitmapLoader(Builder builder) {
        this.picasso = builder.picasso;
        this.url = builder.url;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void subscribe(final SingleEmitter<Bitmap> emitter) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                emitter.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                emitter.tryOnError(e != null ? e : new IllegalStateException("Could not load " + url));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        picasso.load(url).into(target);
    }

    public static class Builder {
        private Picasso picasso;
        private String url;

        public Builder picasso(Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public PicassoBitmapLoader build() {
            return new PicassoBitmapLoader(this);
        }
    }
}
