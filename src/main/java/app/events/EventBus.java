/*
 * Keeps two maps keyed by event class: a set of subscribers per type, and at most one producer per
 * type. register scans an object through handlerFinder, stores its producers and subscribers, and
 * feeds each producer's current event to matching subscribers; unregister invalidates and removes
 * them. post expands the event's class into itself and its superclasses, queues one entry per
 * subscriber, then drains the queue. The isDispatching flag keeps nested posts from starting a
 * second drain.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Dispatches events to the handler methods of registered objects (see {@link HandlerScanner} for
 * which methods count). An event reaches the handlers of its class and of its superclasses.
 * Delivery always happens on the main thread: a post from the main thread is delivered before
 * post returns, a post from any other thread is queued to the main thread.
 * <p>
 * register fails for an object that brings a producer for a type that already has one;
 * unregister fails for an object whose handlers are not registered.
 */
public class EventBus {
    /**
     * The identifier is used only by toString.
     */
    public static final String DEFAULT_IDENTIFIER = "default";

    private final ConcurrentMap<Class<?>, Set<Subscriber>> subscribersByType =
            new ConcurrentHashMap<Class<?>, Set<Subscriber>>();

    private final ConcurrentMap<Class<?>, Producer> producersByType =
            new ConcurrentHashMap<Class<?>, Producer>();

    private final String identifier;

    private final HandlerFinder handlerFinder;

    /**
     * Bound to the main looper; moves work from other threads onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Events waiting for delivery, in posting order (filled and drained on the main thread). */
    private final ConcurrentLinkedQueue<EventWithSubscriber> eventsToDispatch =
            new ConcurrentLinkedQueue<EventWithSubscriber>();

    /**
     * Read and written only on the main thread, so a plain boolean is enough.
     */
    private boolean isDispatching;

    /**
     * Caches each event class's flattened hierarchy, so the superclass walk runs once per class.
     */
    private final ConcurrentMap<Class<?>, Set<Class<?>>> flattenHierarchyCache =
            new ConcurrentHashMap<Class<?>, Set<Class<?>>>();

    public EventBus() {
        this(DEFAULT_IDENTIFIER);
    }

    public EventBus(String identifier) {
        this.identifier = identifier;
        this.handlerFinder = HandlerFinder.DEFAULT;
    }

    @Override
    public String toString() {
        return "[EventBus \"" + identifier + "\"]";
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            // Off the main thread the runnable is posted, so it runs later, after the caller has
            // returned.
            mainHandler.post(runnable);
        }
    }

    public void register(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }

        Map<Class<?>, Producer> foundProducers = handlerFinder.findProducers(object);
        for (Class<?> type : foundProducers.keySet()) {
            final Producer producer = foundProducers.get(type);
            // putIfAbsent does the check and the insert in one step, so two objects racing for the
            // same type cannot both win.
            Producer previousProducer = producersByType.putIfAbsent(type, producer);
            if (previousProducer != null) {
                throw new IllegalArgumentException("Producer method for type " + type
                        + " found on type " + producer.target.getClass()
                        + ", but already registered by type " + previousProducer.target.getClass() + ".");
            }
            // Subscribers already waiting for this type get the new producer's event right away.
            Set<Subscriber> handlers = subscribersByType.get(type);
            if (handlers != null && !handlers.isEmpty()) {
                for (Subscriber handler : handlers) {
                    dispatchProducerResultToHandler(handler, producer);
                }
            }
        }

        Map<Class<?>, Set<Subscriber>> foundHandlersMap = handlerFinder.findSubscribers(object);
        for (Class<?> type : foundHandlersMap.keySet()) {
            Set<Subscriber> handlers = subscribersByType.get(type);
            // Create, then putIfAbsent: if another thread stored a set first, that set is used and
            // this one is dropped.
            if (handlers == null) {
                Set<Subscriber> handlersCreation = new CopyOnWriteArraySet<Subscriber>();
                handlers = subscribersByType.putIfAbsent(type, handlersCreation);
                if (handlers == null) {
                    handlers = handlersCreation;
                }
            }
            final Set<Subscriber> foundHandlers = foundHandlersMap.get(type);
            // addAll returns false only when every found handler was already in the set, which is
            // taken to mean the object is being registered twice.
            if (!handlers.addAll(foundHandlers)) {
                throw new IllegalArgumentException("Object already registered.");
            }
        }

        for (Map.Entry<Class<?>, Set<Subscriber>> entry : foundHandlersMap.entrySet()) {
            Class<?> type = entry.getKey();
            Producer producer = producersByType.get(type);
            if (producer != null && producer.isValid()) {
                for (Subscriber foundHandler : entry.getValue()) {
                    // Checked again on each pass, because a handler being fed may unregister the
                    // producer's owner.
                    if (!producer.isValid()) {
                        break;
                    }
                    if (foundHandler.isValid()) {
                        dispatchProducerResultToHandler(foundHandler, producer);
                    }
                }
            }
        }
    }

    private void dispatchProducerResultToHandler(final Subscriber handler, final Producer producer) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because, when posted from another thread, it runs
                // later and either side may have been unregistered by then.
                if (!producer.isValid() || !handler.isValid()) {
                    return;
                }
                Object event = null;
                try {
                    event = producer.produceEvent();
                } catch (InvocationTargetException e) {
                    throwRuntimeException("Producer " + producer + " threw an exception.", e);
                }
                // A producer that returns null has no event to send.
                if (event == null) {
                    return;
                }
                dispatch(event, handler);
            }
        });
    }

    public void unregister(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to unregister must not be null.");
        }

        Map<Class<?>, Producer> producersInListener = handlerFinder.findProducers(object);
        for (Map.Entry<Class<?>, Producer> entry : producersInListener.entrySet()) {
            final Class<?> key = entry.getKey();
            Producer producer = producersByType.get(key);
            Producer value = entry.getValue();

            // The found producer must equal the one stored for its type, so an object whose
            // producer type belongs to someone else fails here.
            if (value == null || !value.equals(producer)) {
                throw new IllegalArgumentException("Missing event producer for an annotated method. Is "
                        + object.getClass() + " registered?");
            }
            // Invalidation makes any still-queued producer runnable return without producing.
            producersByType.remove(key).invalidate();
        }

        Map<Class<?>, Set<Subscriber>> handlersInListener = handlerFinder.findSubscribers(object);
        for (Map.Entry<Class<?>, Set<Subscriber>> entry : handlersInListener.entrySet()) {
            Set<Subscriber> currentHandlers = subscribersByType.get(entry.getKey());
            Set<Subscriber> eventMethodsInListener = entry.getValue();

            if (currentHandlers == null || !currentHandlers.containsAll(eventMethodsInListener)) {
                throw new IllegalArgumentException("Missing event handler for an annotated method. Is "
                        + object.getClass() + " registered?");
            }

            // Handlers are invalidated before removal, so queued entries that hold them are
            // skipped in dispatchQueuedEvents.
            for (Subscriber handler : currentHandlers) {
                if (eventMethodsInListener.contains(handler)) {
                    handler.invalidate();
                }
            }
            currentHandlers.removeAll(eventMethodsInListener);
        }
    }

    /**
     * Delivers the event to every handler of its class or a superclass. Handlers unregistered
     * before delivery do not get it.
     */
    public void post(final Object event) {
        if (event == null) {
            throw new NullPointerException("Event to post must not be null.");
        }
        // The whole post is re-run on the main looper; the null check above has already run on the
        // caller's thread.
        if (!isMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }

        // Example: an event of class B extends A reaches subscribers of B, A and Object.
        // Interfaces are not included.
        Set<Class<?>> dispatchTypes = flattenHierarchy(event.getClass());
        for (Class<?> eventType : dispatchTypes) {
            Set<Subscriber> wrappers = subscribersByType.get(eventType);
            if (wrappers != null && !wrappers.isEmpty()) {
                for (Subscriber wrapper : wrappers) {
                    // Entries fix the recipients at post time; subscribers that register
                    // afterwards do not get this event.
                    eventsToDispatch.offer(new EventWithSubscriber(event, wrapper));
                }
            }
        }

        dispatchQueuedEvents();
    }

    /**
     * Drains the queue. A post made by a handler is delivered after the current event has
     * reached all its handlers.
     */
    private void dispatchQueuedEvents() {
        // A post made from inside a handler reaches here while the outer drain is running. Its
        // entries join the queue and the outer loop delivers them.
        if (isDispatching) {
            return;
        }
        isDispatching = true;
        try {
            while (true) {
                EventWithSubscriber eventWithHandler = eventsToDispatch.poll();
                if (eventWithHandler == null) {
                    break;
                }
                if (eventWithHandler.handler.isValid()) {
                    dispatch(eventWithHandler.event, eventWithHandler.handler);
                }
            }
        } finally {
            // The finally block resets the flag even when a handler throws; entries still queued
            // then wait for the next post.
            isDispatching = false;
        }
    }

    private void dispatch(Object event, Subscriber wrapper) {
        try {
            wrapper.handleEvent(event);
        } catch (InvocationTargetException e) {
            // Handler exceptions come back unchecked and propagate out of post or register.
            throwRuntimeException("Could not dispatch event: " + event.getClass() + " to handler " + wrapper, e);
        }
    }

    private Set<Class<?>> flattenHierarchy(Class<?> concreteClass) {
        Set<Class<?>> classes = flattenHierarchyCache.get(concreteClass);
        if (classes == null) {
            Set<Class<?>> classesCreation = getClassesFor(concreteClass);
            // Two threads may compute the same set; putIfAbsent keeps the first, and the other
            // thread uses it.
            classes = flattenHierarchyCache.putIfAbsent(concreteClass, classesCreation);
            if (classes == null) {
                classes = classesCreation;
            }
        }
        return classes;
    }

    private static Set<Class<?>> getClassesFor(Class<?> concreteClass) {
        List<Class<?>> parents = new LinkedList<Class<?>>();
        Set<Class<?>> classes = new HashSet<Class<?>>();
        parents.add(concreteClass);
        while (!parents.isEmpty()) {
            // Follows getSuperclass only; the chain ends where it returns null, after Object for a
            // plain class.
            Class<?> clazz = parents.remove(0);
            classes.add(clazz);
            Class<?> parent = clazz.getSuperclass();
            if (parent != null) {
                parents.add(parent);
            }
        }
        return classes;
    }

    private static void throwRuntimeException(String msg, InvocationTargetException e) {
        Throwable cause = e.getCause();
        // Prefers the exception thrown inside the invoked method over the reflection wrapper.
        if (cause != null) {
            throw new RuntimeException(msg + ": " + cause.getMessage(), cause);
        } else {
            throw new RuntimeException(msg + ": " + e.getMessage(), e);
        }
    }

    /**
     * Pairs an event with one subscriber, so the queue holds a separate delivery for each
     * subscriber.
     */
    static class EventWithSubscriber {
        final Object event;
        final Subscriber handler;

        EventWithSubscriber(Object event, Subscriber handler) {
            this.event = event;
            this.handler = handler;
        }
    }
}
