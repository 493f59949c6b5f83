package app.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps one producer method (no parameters, returns the event) of a registered object. A new
 * subscriber of the produced type gets the current value when it registers.
 */
class Producer {
    final Object target;
    private final Method method;
    private final int hashCode;
    private boolean valid = true;

    Producer(Object target, Method method) {
        if (target == null) {
            throw new NullPointerException("Producer target cannot be null.");
        }
        if (method == null) {
            throw new NullPointerException("Producer method cannot be null.");
        }
        this.target = target;
        this.method = method;
        method.setAccessible(true);
        this.hashCode = (31 + method.hashCode()) * 31 + System.identityHashCode(target);
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }

    /**
     * Returns what the producer method returns; null means there is nothing to deliver.
     */
    public Object produceEvent() throws InvocationTargetException {
        if (!valid) {
            throw new IllegalStateException(toString() + " has been invalidated and can no longer produce events.");
        }
        try {
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        return "[Producer " + method + "]";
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
        final Producer other = (Producer) obj;
        return method.equals(other.method) && target == other.target;
    }
}
