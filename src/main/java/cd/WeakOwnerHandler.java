package cd;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that holds its owner weakly, so pending messages do not keep the owner
 * alive. getOwner() is null once the owner is gone.
 */
public class WeakOwnerHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakOwnerHandler(final T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
