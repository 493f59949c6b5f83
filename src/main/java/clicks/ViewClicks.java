package clicks;

import android.view.View;

import io.reactivex.Observable;

/**
 * A view's clicks as a stream. The view's click listener is set on subscription and cleared on
 * dispose.
 */
public final class ViewClicks {

    private ViewClicks() {
    }

    public static Observable<Object> clicks(final View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> emitter.onNext(v));
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
