/*
 * Binds one handler method to one listener object and calls it reflectively with each event.
 * HandlerScanner creates these wrappers, and equals and hashCode let a set hold at most one
 * wrapper per method-and-object pair.
 */
package app.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps one handler method of a registered object. After invalidate() it refuses further
 * events.
 */
class Subscriber {
    private final Object target;
    private final Method method;
    private final int hashCode;
    private boolean valid = true;

    Subscriber(Object target, Method method) {
        if (target == null) {
            throw new NullPointerException("Subscriber target cannot be null.");
        }
        if (method == null) {
            throw new NullPointerException("Subscriber method cannot be null.");
        }
        this.target = target;
        this.method = method;
        // Making the method accessible here lets private handlers be called, which is why an
        // IllegalAccessException in handleEvent is treated as impossible.
        method.setAccessible(true);
        // Two wrappers are equal when they wrap the same method of the same object.
        this.hashCode = (31 + method.hashCode()) * 31 + System.identityHashCode(target);
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }

    public void handleEvent(Object event) throws InvocationTargetException {
        // invalidate() only sets this flag, so a call that is already running is not stopped.
        if (!valid) {
            throw new IllegalStateException(toString() + " has been invalidated and can no longer handle events.");
        }
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // Errors thrown by the handler escape unwrapped, while checked and runtime exceptions
            // reach the caller still wrapped in InvocationTargetException.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        return "[Subscriber " + method + "]";
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Subscriber other = (Subscriber) obj;
        return method.equals(other.method) && target == other.target;
    }
}
