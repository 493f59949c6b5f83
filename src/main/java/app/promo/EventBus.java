/*
 * A process-wide publish/subscribe bus over one PublishSubject. The post method pushes any object,
 * and observe returns only events that are instances of the requested class or its subclasses.
 * Subscribers receive only events posted after they subscribe.
 */
package app.promo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class EventBus {
    public static final EventBus instance = new EventBus();
    private static final PublishSubject<Object> subject;

    static {
        PublishSubject<Object> created = PublishSubject.create();
        subject = created;
    }

    private EventBus() {
    }

    public final <T> Observable<T> observe(Class<T> eventType) {
        Observable stream = subject.ofType(eventType);
        return stream;
    }

    public final void post(Object event) {
        subject.onNext(event);
    }
}
