package beam.cioffiapilib.connection;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beam.cioffiapilib.EventRecorder;
import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.SetEmergencyNumberSettingRequest;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.GetEmergencyNumberSettingResponseEvent;
import beam.cioffiapilib.events.GetVersionResponseEvent;
import beam.cioffiapilib.events.SetEmergencyNetworkSettingResponseEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The API library against the terminal stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TerminalConnectionTest {
    private EventRecorder events;

    @Before
    public void connect() throws Exception {
        TerminalStandIn.start();
        // Registered before startClient so the connected-state event cannot be posted before
        // anything records it.
        events = new EventRecorder();
        ConnectionManager.startClient(RuntimeEnvironment.getApplication(), "127.0.0.1", TerminalStandIn.PORT);
        // Fails the test if no connected event arrives within the 30 seconds that await allows.
        events.await(APIConnectionStateEvent.class, e -> e.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED);
        assertTrue(ConnectionManager.isConnected());
    }

    @After
    public void disconnect() {
        // Each test opens its own client, so it is stopped here before the next test connects
        // again.
        ConnectionManager.stopClient();
        events.stop();
    }

    @Test
    public void versionRequestBringsTheTerminalsVersion() throws Exception {
        APIManager.request(new APIRequest(new APIRequest.header(1, 1)));

        GetVersionResponseEvent reply = events.await(GetVersionResponseEvent.class);
        assertEquals(0, reply.getVersionResponse.header.result);
        assertTrue(reply.getVersionResponse.firmware.majorVersion > 0);
    }

    @Test
    public void setThenGetReturnsTheValueSet() throws Exception {
        APIManager.request(new SetEmergencyNumberSettingRequest(new APIRequest.header(93, 1), "911"));
        SetEmergencyNetworkSettingResponseEvent set = events.await(SetEmergencyNetworkSettingResponseEvent.class);
        assertEquals(0, set.setEmergencyNumberSettingResponse.header.result);

        // The get is sent only after the set's reply has arrived, so the value read back is the
        // one just written.
        APIManager.request(new APIRequest(new APIRequest.header(96, 1)));
        GetEmergencyNumberSettingResponseEvent get = events.await(GetEmergencyNumberSettingResponseEvent.class);
        assertEquals("911", get.getEmergencyNumberSettingResponse.network.emergencyNumber);
    }
}
