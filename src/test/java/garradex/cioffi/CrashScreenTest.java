package garradex.cioffi;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import beam.cioffiapilib.TerminalStandIn;
import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.sip.SIPConnectionState;
import garradex.buslogic.sip.SIPProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crash screen: an uncaught exception in the running app goes to the handler
 * that CioffiApplication installs (CustomActivityOnCrash), which opens CrashInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cat.ereza.customactivityoncrash", shadows = CrashScreenTest.ShadowCustomActivityOnCrash.class)
public class CrashScreenTest {
    /**
     * The library ends the process with Process.killProcess(myPid) and then System.exit(10). Only
     * the first is kept (Robolectric records it), so that the test JVM stays alive.
     */
    @Implements(CustomActivityOnCrash.class)
    public static class ShadowCustomActivityOnCrash {
        @Implementation
        protected static void killCurrentProcess() {
            Process.killProcess(Process.myPid());
        }
    }

    private CioffiStart start;

    @Before
    public void launch() throws Exception {
        // In a new process the app installs the crash handler on its start. This JVM keeps the
        // handler an earlier test's app installed (the library then does not install again), so
        // it is cleared and the app's start runs again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        RuntimeEnvironment.getApplication().onCreate();
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        start = CioffiStart.launch();
    }

    @After
    public void stop() {
        start.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashOpensTheCrashScreenWhichRestartsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        // SIP runs, started as the test options screen starts it.
        TestOptionsActivity options = Robolectric.buildActivity(TestOptionsActivity.class).setup().get();
        options.findViewById(R.id.btnSIPConnect).performClick();
        start.events.await(SIPConnectionStateEvent.class, e -> e.connectionState == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the test"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(options.isFinishing());
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashInfoActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(CustomActivityOnCrash.getStackTraceFromIntent(crash).contains("crash for the test"));

        ActivityController<CrashInfoActivity> crashScreen = Robolectric.buildActivity(CrashInfoActivity.class, crash).setup();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(SIPConnectionState.SIP_CONNECTION_STATE_DISCONNECTED, SIPProxy.getConnectionState());

        crashScreen.get().findViewById(R.id.btnRestartApp).performClick();
        assertTrue(crashScreen.get().isFinishing());
        Intent restart = shadowOf(crashScreen.get()).getNextStartedActivity();
        assertEquals(CioffiActivity.class.getName(), restart.getComponent().getClassName());
    }
}
