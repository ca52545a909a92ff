package garradex.cioffi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import beam.cioffiapilib.EventRecorder;
import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.connection.TCPConnectionState;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import garradex.buslogic.message.Messaging;
import garradex.cioffi.dashboard.DashboardContainerFragment;
import garradex.cioffi.dashboard.DashboardTransaction;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.messaging.MessagingUtils;
import garradex.cioffi.settings.SettingsContainerFragment;
import garradex.cioffi.utils.AlertUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as Android does, against the terminal stand-in. It does the host's
 * part only: the API_HOST setting (what TestOptionsActivity writes), the sticky connectivity
 * broadcast, the launcher intent, and running the service that CioffiActivity starts and binds.
 */
public class CioffiStart {
    public final EventRecorder events;
    public final ActivityController<CioffiActivity> activityController;
    public final ServiceController<CioffiService> serviceController;

    private CioffiStart() throws Exception {
        TerminalStandIn.start();
        // Frames come only as the test's clock moves: the app's endless animations would
        // otherwise keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        resetProcessState();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE).edit().putString("API_HOST", "127.0.0.1").commit();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        events = new EventRecorder();

        Intent serviceIntent = new Intent(app, CioffiService.class);
        serviceController = Robolectric.buildService(CioffiService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CioffiService.class),
                serviceController.get().onBind(serviceIntent));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, CioffiActivity.class);
        activityController = Robolectric.buildActivity(CioffiActivity.class, launcher).setup();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null)
            serviceController.withIntent(started).startCommand(0, 1);
    }

    /**
     * A new process starts without what the previous test's app left in statics: Robolectric makes
     * a new Application for each test, but the classes stay loaded.
     */
    static void resetProcessState() throws ReflectiveOperationException, InterruptedException {
        ConnectionManager.stopClient();
        // The previous app's queued writes and its stop (AsyncTask's serial executor) run before
        // its client is dropped: a write that ran later would find no client
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(30, TimeUnit.SECONDS);
        for (String name : new String[]{"tcpClient", "tcpClientTask"}) {
            Field field = ConnectionManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field mode = CioffiStatus.class.getDeclaredField("getSatelliteServiceModeResponse");
        mode.setAccessible(true);
        mode.set(null, null);
        Messaging.obtainedMessageList = false;
        MessagingUtils.conversationPhoneNumber = null;
        MessagingUtils.openMessagingPhoneNumber = null;
        MessagingContainerFragment.setCurrentFragment(MessagingUtils.CONTACTS_TAG);
        SettingsContainerFragment.setCurrentFragment(0);
        DashboardContainerFragment.setCurrentFragment(DashboardTransaction.DASHBOARD_TAG);
        CioffiTabBar.currentTab = CioffiTabBar.TABBAR_DEFAULT_POSITION;
        AlertUtils.notificationAlertText = null;
    }

    /** Starts the app and waits until it is connected to the terminal stand-in. */
    public static CioffiStart launch() throws Exception {
        CioffiStart start = new CioffiStart();
        start.events.await(APIConnectionStateEvent.class, e -> e.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED);
        return start;
    }

    public CioffiActivity activity() {
        return activityController.get();
    }

    public void stop() {
        activityController.pause().stop().destroy();
        serviceController.destroy();
        ConnectionManager.stopClient();
        events.stop();
        // The app's background work ends within this test, not in the next one's
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
