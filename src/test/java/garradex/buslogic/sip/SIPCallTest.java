package garradex.buslogic.sip;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import beam.cioffiapilib.EventRecorder;
import garradex.buslogic.R;
import garradex.buslogic.events.CallConnectedEvent;
import garradex.buslogic.events.IncomingCallCancelledEvent;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.events.SIPErrorEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SIP calls through SIPProxy and SIPManager on the PortSIP stand-in (stubs/java/com/portsip):
 * the client is started the way the app starts it, registers, and a call connects and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SIPCallTest {
    private EventRecorder events;

    @Before
    public void startSIPClient() throws Exception {
        events = new EventRecorder();
        Context context = RuntimeEnvironment.getApplication();
        // CioffiActivity.onCreate
        SIPProxy.initSIPSDK();
        // CioffiUtils.updateSIPConnection, with the config ConnectionInfo.createSIPConfig(context, false) builds
        SIPConfig config = new SIPConfig("we.local", 5060, "we.local",
                new SIPCredentials("user-1", "user-1", "user-1", "password", false, false));
        SIPProxy.startSIPClient(context, config, Activity.class, "Answer", "Reject", "Incoming call",
                R.mipmap.ic_default_notification, R.mipmap.ic_default_notification,
                R.mipmap.ic_default_notification, "Unknown", false);

        events.await(SIPConnectionStateEvent.class,
                e -> e.connectionState == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED);
        List<SIPConnectionStateEvent> states = events.all(SIPConnectionStateEvent.class);
        assertEquals(SIPConnectionState.SIP_CONNECTION_STATE_CONNECTING, states.get(0).connectionState);
        assertTrue(SIPProxy.isSIPConfigured());
    }

    @After
    public void terminate() {
        SIPProxy.terminate(false, "SIPCallTest");
        events.stop();
    }

    @Test
    public void outgoingCallConnectsThenHangsUp() throws Exception {
        SIPProxy.makeCall("+1 (555) 0100");
        assertTrue(SIPProxy.getCallActiveState());
        assertTrue(SIPManager.getInstance().getActiveCallSessionId() > 0);

        events.await(CallConnectedEvent.class);
        assertTrue(SIPProxy.getCallDetails().getStartTime() > 0);

        SIPProxy.hangup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SIPProxy.getCallActiveState());
        assertEquals(0, SIPManager.getInstance().getActiveCallSessionId());
        assertTrue(events.all(SIPErrorEvent.class).isEmpty());
    }

    @Test
    public void incomingCallIsAnsweredThenClosedByTheCaller() throws Exception {
        long sessionId = PortSipSdk.getLastInstance().simulateIncomingCall("2001");
        assertTrue(sessionId > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SIPProxy.getCallRecvState());
        assertEquals("2001", SIPProxy.getCallDetails().getCaller());

        SIPProxy.answerSessionCall();
        assertTrue(SIPProxy.getCallActiveState());
        events.await(CallConnectedEvent.class);

        PortSipSdk.getLastInstance().simulateRemoteHangUp(sessionId);
        events.await(IncomingCallCancelledEvent.class);
        assertFalse(SIPProxy.getCallActiveState());
        assertTrue(events.all(SIPErrorEvent.class).isEmpty());
    }
}
