/*
 * Reflects over a listener's class once and caches, per class, which marked methods subscribe to
 * which event type and which method produces which type. scanSubscribers and scanProducers then
 * bind those cached methods to the given listener object. Either scan fills both caches the first
 * time it sees a class. The walk runs from the class up through its superclasses and stops at the
 * first framework class. The caches are static and shared by every listener of a class, but each
 * call returns new maps and new wrappers.
 */
package app.events;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Finds the handler methods of a listener, in its class and in its own superclasses (the
 * framework classes above them are not scanned).
 * <p>
 * A method with one parameter marked with {@link Produce}, {@link Subscribe} or one of the other
 * names of that marker ({@link OnEvent}, {@link EventSubscriber}, {@link EventHandler})
 * subscribes to its parameter's type. A {@link Produce} method with no parameter that returns a
 * value is the producer of its return type.
 */
final class HandlerScanner {

    /**
     * Produce is in this list too, so a Produce method with one parameter is taken as a subscriber
     * of that parameter's type; only the zero-parameter branch in loadAnnotatedMethods makes a
     * producer.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Annotation>[] SUBSCRIBER_MARKS = new Class[]{
            Produce.class, Subscribe.class, OnEvent.class, EventSubscriber.class, EventHandler.class};

    /** Per listener class: subscribed type to its handler methods. */
    private static final ConcurrentMap<Class<?>, Map<Class<?>, Set<Method>>> SUBSCRIBERS_CACHE =
            new ConcurrentHashMap<Class<?>, Map<Class<?>, Set<Method>>>();

    /** Per listener class: produced type to its producer method. */
    private static final ConcurrentMap<Class<?>, Map<Class<?>, Method>> PRODUCERS_CACHE =
            new ConcurrentHashMap<Class<?>, Map<Class<?>, Method>>();

    private HandlerScanner() {
    }

    static Map<Class<?>, Set<Subscriber>> scanSubscribers(Object listener) {
        Class<?> listenerClass = listener.getClass();
        Map<Class<?>, Set<Method>> methods = SUBSCRIBERS_CACHE.get(listenerClass);
        if (methods == null) {
            loadAnnotatedMethods(listenerClass);
            methods = SUBSCRIBERS_CACHE.get(listenerClass);
        }
        Map<Class<?>, Set<Subscriber>> handlersInMethod = new HashMap<Class<?>, Set<Subscriber>>();
        for (Map.Entry<Class<?>, Set<Method>> e : methods.entrySet()) {
            // A fresh wrapper per method binds the cached Method to this listener, so two
            // listeners of one class share Method objects but never Subscriber objects.
            Set<Subscriber> handlers = new HashSet<Subscriber>();
            for (Method m : e.getValue()) {
                handlers.add(new Subscriber(listener, m));
            }
            handlersInMethod.put(e.getKey(), handlers);
        }
        return handlersInMethod;
    }

    static Map<Class<?>, Producer> scanProducers(Object listener) {
        Class<?> listenerClass = listener.getClass();
        Map<Class<?>, Method> methods = PRODUCERS_CACHE.get(listenerClass);
        if (methods == null) {
            loadAnnotatedMethods(listenerClass);
            methods = PRODUCERS_CACHE.get(listenerClass);
        }
        Map<Class<?>, Producer> producers = new HashMap<Class<?>, Producer>();
        for (Map.Entry<Class<?>, Method> e : methods.entrySet()) {
            producers.put(e.getKey(), new Producer(listener, e.getValue()));
        }
        return producers;
    }

    /**
     * Matches by the prefix of the class name; e.g. a listener extending android.app.Activity is
     * scanned up to, but not including, Activity, and java.lang.Object always ends the walk.
     */
    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.")
                || name.startsWith("com.google.android.");
    }

    private static boolean isSubscriberMarked(Method method) {
        for (Class<? extends Annotation> mark : SUBSCRIBER_MARKS) {
            if (method.isAnnotationPresent(mark)) {
                return true;
            }
        }
        return false;
    }

    private static void loadAnnotatedMethods(Class<?> listenerClass) {
        Map<Class<?>, Set<Method>> subscriberMethods = new HashMap<Class<?>, Set<Method>>();
        Map<Class<?>, Method> producerMethods = new HashMap<Class<?>, Method>();
        // An overridden handler is taken once, from the most derived class; the call still
        // reaches the override.
        Set<String> seen = new HashSet<String>();

        for (Class<?> c = listenerClass; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // A bridge method forwards to a real declared method, often with an erased
                // parameter type such as Object, so taking it would subscribe the same handler a
                // second time under the wrong type.
                if (method.isBridge() || method.isSynthetic() || !isSubscriberMarked(method)) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Private methods cannot be overridden, so they skip the signature check: a
                // private handler is kept even when another class in the hierarchy declares one
                // with the same name and parameters.
                if (!Modifier.isPrivate(method.getModifiers())) {
                    String signature = signature(method);
                    // Because the walk starts at the listener's own class, a false result here
                    // means a more derived class already supplied this signature, so the inherited
                    // declaration is dropped.
                    if (!seen.add(signature)) {
                        continue;
                    }
                }
                if (parameterTypes.length == 1) {
                    Set<Method> methods = subscriberMethods.get(parameterTypes[0]);
                    if (methods == null) {
                        methods = new HashSet<Method>();
                        subscriberMethods.put(parameterTypes[0], methods);
                    }
                    methods.add(method);
                } else if (parameterTypes.length == 0 && method.isAnnotationPresent(Produce.class)
                        && method.getReturnType() != Void.TYPE) {
                    Class<?> eventType = method.getReturnType();
                    // A second producer for one type in the hierarchy is refused; a non-private
                    // overridden producer never gets here, because its signature was already seen.
                    if (producerMethods.containsKey(eventType)) {
                        throw new IllegalArgumentException("Producer for type " + eventType + " has already been registered.");
                    }
                    producerMethods.put(eventType, method);
                } else {
                    // Reached for two or more parameters, and for a zero-parameter method that
                    // lacks Produce or returns void, e.g. a Subscribe method with no parameter.
                    throw new IllegalArgumentException("Method " + method + " is marked as an event handler but requires "
                            + parameterTypes.length + " arguments. Methods must require a single argument"
                            + " (or none, for a producer that returns its event).");
                }
            }
        }

        // Both caches are stored only after the whole walk succeeds, so a thrown exception leaves
        // neither of them filled, and the next scan of that class fails the same way.
        PRODUCERS_CACHE.put(listenerClass, producerMethods);
        SUBSCRIBERS_CACHE.put(listenerClass, subscriberMethods);
    }

    /**
     * Name plus parameter type names, e.g. onEvent(app.Msg) gives "onEvent[app.Msg]"; the return
     * type is left out, as Java leaves it out when deciding overriding.
     */
    private static String signature(Method method) {
        List<String> parts = new ArrayList<String>();
        for (Class<?> p : method.getParameterTypes()) {
            parts.add(p.getName());
        }
        return method.getName() + parts;
    }
}
