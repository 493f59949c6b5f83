package app.promo;

import io.reactivex.subjects.PublishSubject;

public final class EventBus {
    /**
     * A single shared instance. The subject is static, so every observer and poster uses the same
     * stream.
     */
    public static final EventBus instance = new EventBus();
    private static final PublishSubject<Object> subject;

    static {
        PublishSubject<Object> created = PublishSubject.C0();
        subject = created;
    }

    private EventBus() {
    }

    public final <T> ef.l_2<T> observe(Class<T> eventType) {
        ef.l_2 stream = subject.U(eventType);
        return stream;
    }

    /**
     * A PublishSubject does not replay, so only observers already subscribed receive this event.
     */
    public final void post(Object event) {
        subject.c(event);
    }
}
