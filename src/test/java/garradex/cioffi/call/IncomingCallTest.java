/*
 * Drives incoming calls end to end on a registered app. PortSipSdk.getLastInstance() simulates the
 * caller, and idle() lets the main looper deliver the resulting updates. The tests then read the
 * posted notifications, the CallActivity views and SIPProxy's call flags. Each notification action
 * is fired with PendingIntent.send(), as the system would fire it, so the path runs from the
 * notification through the app back to the screen. launch() gives every test a registered app, and
 * stop() tears it down afterwards.
 */
package garradex.cioffi.call;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import garradex.buslogic.events.CallConnectedEvent;
import garradex.buslogic.events.IncomingCallCancelledEvent;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static garradex.cioffi.call.DialpadCallTest.idle;
import static garradex.cioffi.call.DialpadCallTest.notification;
import static garradex.cioffi.call.DialpadCallTest.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming calls offered by the PortSIP stand-in once the app has registered: the full-screen
 * notification, CallActivity, and the notification's answer, reject and hang-up actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class IncomingCallTest {
    private CioffiStart start;
    private Application app;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DialpadCallTest's launcher is shared, so both suites start from the same registered
        // state before any call is offered.
        start = DialpadCallTest.launchRegistered();
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void ringsOnFullScreenAnsweredAndHungUpFromTheNotification() throws Exception {
        // The idle() after each simulated event runs the main looper, so the notification and
        // screen updates it triggers are in place before they are read.
        PortSipSdk.getLastInstance().simulateIncomingCall("2001");
        idle();
        Notification ringing = notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID);
        assertNotNull(ringing);
        assertEquals(R.drawable.status_bar_satellite_voice_mode, ringing.getSmallIcon().getResId());
        // These asserts fix the action order: index 0 answers and index 1 rejects. The other tests
        // rely on that when they send actions[0] or actions[1].
        assertEquals("Answer", ringing.actions[0].title.toString());
        assertEquals(R.drawable.ic_lockscreen_answer_normal, ringing.actions[0].getIcon().getResId());
        assertEquals("Reject", ringing.actions[1].title.toString());
        assertEquals(R.drawable.reject_call_hang_up, ringing.actions[1].getIcon().getResId());

        // The locked phone opens the full-screen intent: CallActivity with answer and reject
        Intent fullScreen = shadowOf(ringing.fullScreenIntent).getSavedIntent();
        assertEquals(CallActivity.class.getName(), fullScreen.getComponent().getClassName());
        // CallActivity is built from the saved full-screen intent itself, so that intent decides
        // the ringing screen checked below.
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, fullScreen).setup();
        CallActivity screen = call.get();
        assertEquals("Incoming call", text(screen, R.id.tvCallState));
        assertEquals("2001", text(screen, R.id.tvCallName));
        assertTrue(screen.findViewById(R.id.btnCallAnswer).isShown());

        ringing.actions[0].actionIntent.send();
        // Awaiting CallConnectedEvent before idle() lets the answer go through; asserting right
        // after send() could still see the ringing state.
        start.events.await(CallConnectedEvent.class);
        idle();
        assertEquals("Connected", text(screen, R.id.tvCallState));
        assertTrue(SIPProxy.getCallActiveState());
        // Once the call is answered, the full-screen ringing notification is gone and the
        // ongoing-call notification takes over.
        assertNull(notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID));

        Notification ongoing = notification(NotificationHandler.NOTIFICATION_ONGOINGCALL_ID);
        assertEquals("Hang up", ongoing.actions[0].title.toString());
        ongoing.actions[0].actionIntent.send();
        idle();
        assertFalse(SIPProxy.getCallActiveState());
        assertEquals("Call ended", text(screen, R.id.tvCallState));
        assertNull(notification(NotificationHandler.NOTIFICATION_ONGOINGCALL_ID));
        // The controller is taken through pause, stop and destroy so the activity does not outlive
        // the test.
        call.pause().stop().destroy();
    }

    @Test
    public void answeredFromTheNotificationWithNoCallScreenOpensIt() throws Exception {
        long first = PortSipSdk.getLastInstance().simulateIncomingCall("2004");
        idle();
        // The service answers only when no screen takes the action (EventBus's NoSubscriberEvent)
        notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID).actions[0].actionIntent.send();
        idle();
        assertTrue(SIPProxy.getCallActiveState());
        // Other activities may have been started first, so the loop skips intents until one
        // targets CallActivity. An intent with no component counts as no match, and null means
        // nothing more was started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && !CallActivity.class.getName().equals(opened.getComponent() == null ? null : opened.getComponent().getClassName()))
            opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, opened).setup();
        idle();
        assertEquals("Connected", text(call.get(), R.id.tvCallState));
        // A second caller meanwhile is turned away, and hang-up ends the call that is up
        long second = PortSipSdk.getLastInstance().simulateIncomingCall("2005");
        idle();
        // FAILURE from the remote hang-up shows the SDK no longer holds the second session while
        // the first call is up.
        assertEquals(PortSipSdk.FAILURE, PortSipSdk.getLastInstance().simulateRemoteHangUp(second));
        call.get().findViewById(R.id.btnCallHangup).performClick();
        assertFalse(SIPProxy.getCallActiveState());
        // After the on-screen hang-up, the first session is gone too, so a remote hang-up on it
        // also fails.
        assertEquals(PortSipSdk.FAILURE, PortSipSdk.getLastInstance().simulateRemoteHangUp(first));
        call.pause().stop().destroy();
    }

    @Test
    public void rejectedFromTheNotificationAndCancelledByTheCaller() throws Exception {
        PortSipSdk.getLastInstance().simulateIncomingCall("2002");
        idle();
        // The receive flag is on while the phone rings; rejecting must clear it and remove the
        // full-screen notification.
        assertTrue(SIPProxy.getCallRecvState());
        notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID).actions[1].actionIntent.send();
        idle();
        assertFalse(SIPProxy.getCallRecvState());
        assertNull(notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID));

        // The caller gives up before anyone answers: the ringing ends
        long session = PortSipSdk.getLastInstance().simulateIncomingCall("2003");
        idle();
        assertNotNull(notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID));
        PortSipSdk.getLastInstance().simulateRemoteHangUp(session);
        // The session id returned by simulateIncomingCall lets the caller hang up exactly this
        // call. The test waits for IncomingCallCancelledEvent before checking that the ringing has
        // stopped.
        start.events.await(IncomingCallCancelledEvent.class);
        assertFalse(SIPProxy.getCallRecvState());
        assertNull(notification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID));
    }
}
