package beam.cioffiapilib;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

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
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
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
