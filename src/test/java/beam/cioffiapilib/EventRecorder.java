package beam.cioffiapilib;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: records every event posted on the default EventBus (events are delivered to
 * subscribers of their supertypes, so one Object subscriber sees them all).
 */
public class EventRecorder {
    private final List<Object> events = new ArrayList<>();

    public EventRecorder() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) throws ReflectiveOperationException {
        synchronized (events) {
            events.add(event);
        }
        // As on a phone, an event that no app component takes goes on as a NoSubscriberEvent
        // (once, from the first recorder), which EventBus never sends while a recorder is there.
        if (!(event instanceof NoSubscriberEvent) && !(event instanceof SubscriberExceptionEvent) && firstRecorder() && !takenByTheApp(event.getClass()))
            EventBus.getDefault().post(new NoSubscriberEvent(EventBus.getDefault(), event));
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, List<?>> subscriptions() throws ReflectiveOperationException {
        Field byType = EventBus.class.getDeclaredField("subscriptionsByEventType");
        byType.setAccessible(true);
        return (Map<Class<?>, List<?>>) byType.get(EventBus.getDefault());
    }

    private boolean firstRecorder() throws ReflectiveOperationException {
        List<?> recorders = subscriptions().get(Object.class);
        Field subscriber = Class.forName("org.greenrobot.eventbus.Subscription").getDeclaredField("subscriber");
        subscriber.setAccessible(true);
        return recorders != null && !recorders.isEmpty() && subscriber.get(recorders.get(0)) == this;
    }

    private static boolean takenByTheApp(Class<?> type) throws ReflectiveOperationException {
        Map<Class<?>, List<?>> byType = subscriptions();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            List<Class<?>> types = new ArrayList<>(Arrays.asList(c.getInterfaces()));
            types.add(c);
            for (Class<?> t : types)
                if (byType.get(t) != null && !byType.get(t).isEmpty())
                    return true;
        }
        return false;
    }

    public <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        synchronized (events) {
            for (Object event : events)
                if (type.isInstance(event))
                    found.add(type.cast(event));
        }
        return found;
    }

    /** Waits (running the main looper) until an event of the type matches, and returns it. */
    public <T> T await(Class<T> type, java.util.function.Predicate<T> match) throws InterruptedException {
        // Wall time, checked once more after the last step: a cold start under load is slow
        long end = System.currentTimeMillis() + 30000;
        for (boolean last = false; !last; Thread.sleep(20)) {
            last = System.currentTimeMillis() >= end;
            for (T event : all(type))
                if (match.test(event))
                    return event;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        fail("no " + type.getSimpleName() + " in " + events);
        return null;
    }

    public <T> T await(Class<T> type) throws InterruptedException {
        return await(type, event -> true);
    }
}
