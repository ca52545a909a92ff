/*
 * Drives the service's notifications with TerminalStandIn commands and checks them in
 * Robolectric's shadow NotificationManager by numeric id and text. The tests move the activity to
 * the background through its ActivityController so that the events arrive while the app is away.
 * They then send a notification's PendingIntent as the system would and bring the same activity
 * back to see where it lands. The polling helpers come from ShellTest. The After step stops the
 * app and resets MessagingContainerFragment's static current-fragment index, which would otherwise
 * carry over to the next test.
 */
package garradex.cioffi;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import garradex.buslogic.sip.SIPError;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.SIPTextHelper;

import static garradex.cioffi.ShellTest.await;
import static garradex.cioffi.ShellTest.awaitDialog;
import static garradex.cioffi.ShellTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CioffiService's notifications (through NotificationHandler), checked in Robolectric's
 * notification manager, and their taps and buttons, fired as the system fires them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NotificationsTest {
    /**
     * Stays null if a test fails before launching; stopApp then returns at once.
     */
    private CioffiStart start;
    private Application app;
    private ShadowNotificationManager notifications;

    /**
     * Runs before any launch, so each test's app connects to a reset terminal.
     */
    @Before
    public void resetTerminal() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stop() throws Exception {
        ShellTest.stopApp(start);
        // The message-tap test leaves this static index at 1.
        MessagingContainerFragment.setCurrentFragment(0);
    }

    @Test
    public void ongoingServiceNotificationOpensTheAppAndItsDisconnectButtonStopsTheService() throws Exception {
        start = CioffiStart.launch();
        // The wait must succeed before the notification is read, or getNotification would return
        // null.
        await(() -> shows(13463, APITextHelper.getConnectionStateDescription(app)));
        Notification ongoing = notifications.getNotification(13463);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(CioffiActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

        // The first action is the disconnect button; the wait needs both connection state 0 and
        // every notification gone.
        ongoing.actions[0].actionIntent.send();
        await(() -> ConnectionManager.getConnectionState() == 0 && notifications.size() == 0);
    }

    @Test
    public void eventsWhileTheAppIsAwayBecomeNotificationsWhoseTapsOpenTheApp() throws Exception {
        // With the call restriction on, the request with header type 107 sent below is refused,
        // which gives the API error notification.
        TerminalStandIn.command("set restrictions {\"call\":{\"enabled\":true}}");
        start = CioffiStart.launch();
        await(() -> SIPProxy.getConnectionState() == 2);
        // Pausing and stopping the activity puts the app in the background before the terminal
        // events are sent.
        start.activityController.pause().stop();

        TerminalStandIn.command("missed-call +61433333333");
        TerminalStandIn.command("incoming-message +61444444444 Meet at noon");
        TerminalStandIn.command("set sim {\"present\":1}");
        TerminalStandIn.command("notify {\"header\":{\"type\":3,\"version\":1,\"result\":0},\"alert\":{\"type\":2}}");
        APIManager.request(new APIRequest(new APIRequest.header(107, 1)));     // refused: call restriction
        // Each notification is awaited on its own because the replies arrive on their own
        // schedule; for the message notification only its presence is checked.
        await(() -> shows(13472, "+61433333333"));
        await(() -> notifications.getNotification(13469) != null);
        await(() -> shows(13473, app.getString(R.string.dashboard_item_sim_missing)));
        await(() -> shows(13461, APITextHelper.getAlertDescription(app, 2)));
        await(() -> shows(13470, APITextHelper.getAPIErrorDescription(app, 4)));
        assertEquals(CioffiActivity.class.getName(), shadowOf(notifications.getNotification(13472).contentIntent).getSavedIntent().getComponent().getClassName());

        // Tapping the new message opens the app on that conversation
        notifications.getNotification(13469).contentIntent.send();
        // Lets the start that the PendingIntent triggers reach the shadow application's queue.
        idle(100);
        assertTrue(startedCioffiActivity());
        // The same controller brings the stopped activity back instead of building a new one; the
        // app should then select tab 1 and messaging sub-screen 1.
        start.activityController.restart().resume();
        TabLayout tabs = start.activity().findViewById(R.id.tabs);
        await(() -> tabs.getSelectedTabPosition() == 1);
        await(() -> MessagingContainerFragment.getCurrentFragment() == 1);

        // A SIP error while away; tapping it shows the error in the app
        start.activityController.pause().stop();
        // The SDK's private listener field holds the app's callback, so a registration failure is
        // injected as the SDK would report it.
        Field listener = PortSipSdk.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnPortSIPEvent) listener.get(PortSipSdk.getLastInstance())).onRegisterFailure("Request Timeout", SIPError.REQUEST_TIMEOUT, "SIP/2.0 408 Request Timeout");
        String sipError = SIPTextHelper.getErrorDescription(app, SIPError.REQUEST_TIMEOUT);
        await(() -> shows(13471, sipError));
        notifications.getNotification(13471).contentIntent.send();
        idle(100);
        assertTrue(startedCioffiActivity());
        start.activityController.restart().resume();
        // The error dialog is only looked for after the activity has resumed.
        awaitDialog(sipError);
        // Let the replies to the resumed screen's requests land while its fragments are attached
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms looper time plus 50 ms sleep give about one second of real
            // time.
            idle(50);
            Thread.sleep(50);
        }
    }

    /**
     * A missing text extra defaults to "", so it never matches a non-empty expected text;
     * contentEquals also accepts a styled CharSequence.
     */
    private boolean shows(int id, String text) {
        Notification n = notifications.getNotification(id);
        return n != null && text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT, ""));
    }

    /**
     * Drains the started-activity queue until a CioffiActivity intent appears; other intents are
     * consumed and lost, and intents without a component are skipped.
     */
    private boolean startedCioffiActivity() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            if (next.getComponent() != null && CioffiActivity.class.getName().equals(next.getComponent().getClassName()))
                return true;
        return false;
    }
}
