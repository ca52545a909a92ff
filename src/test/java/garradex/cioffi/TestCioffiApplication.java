package garradex.cioffi;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of CioffiApplication (its "Test" prefix). It creates a new
 * Application for every test in one process, so the default EventBus that the previous test's
 * CioffiApplication installed is dropped before the app installs its own again.
 */
public class TestCioffiApplication extends CioffiApplication {
    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
