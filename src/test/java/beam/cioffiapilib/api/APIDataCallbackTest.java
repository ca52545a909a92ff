/*
 * Feeds raw byte chunks to an APIDataCallback and checks, through an EventRecorder on the default
 * EventBus, which response and error events it posts. Each test wraps a JSON payload with
 * APIManager.generateTCPMessage, then splits, joins or alters the framed text before handing it
 * over, so the tests cover reassembly across chunks, several frames in one chunk, and going on
 * after a frame that fails its CRC check.
 */
package beam.cioffiapilib.api;

import com.koushikdutta.async.ByteBufferList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import beam.cioffiapilib.EventRecorder;
import beam.cioffiapilib.events.CRCErrorEvent;
import beam.cioffiapilib.events.GetBatteryStatusResponseEvent;
import beam.cioffiapilib.events.GetVersionResponseEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class APIDataCallbackTest {
    private static final String VERSION = "{\"header\":{\"type\":2,\"version\":1,\"result\":0},\"firmware\":{\"majorVersion\":2,\"minorVersion\":1,\"patchVersion\":7}}";
    private static final String BATTERY = "{\"header\":{\"type\":24,\"version\":1,\"result\":0},\"battery\":{\"charge\":64}}";

    private EventRecorder events;
    private final APIDataCallback callback = new APIDataCallback();

    @Before
    public void setUp() {
        // A new recorder for each test, registered before any chunk arrives, so the counts below
        // hold only this test's events.
        events = new EventRecorder();
    }

    @After
    public void tearDown() {
        // Unregisters this test's recorder so it does not stay on the bus ahead of the next test's
        // one.
        events.stop();
    }

    private void receive(String chunk) {
        // ISO-8859-1 turns each character into one byte, so the substring cuts in the tests fall
        // exactly on byte boundaries of the frame.
        callback.onDataAvailable(null, new ByteBufferList(chunk.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void messageSplitOverChunksIsJoined() {
        String frame = APIManager.generateTCPMessage(VERSION);
        // Stray bytes come before the frame's first five characters; the single version event
        // asserted below shows the leading bytes do not spoil the frame.
        receive("noise" + frame.substring(0, 5));
        receive(frame.substring(5, 30));
        assertTrue(events.all(GetVersionResponseEvent.class).isEmpty());
        receive(frame.substring(30));

        assertEquals(1, events.all(GetVersionResponseEvent.class).size());
        assertEquals(7, events.all(GetVersionResponseEvent.class).get(0).getVersionResponse.firmware.patchVersion);
    }

    @Test
    public void twoMessagesInOneChunkAreBothRead() {
        receive(APIManager.generateTCPMessage(VERSION) + APIManager.generateTCPMessage(BATTERY));

        assertEquals(1, events.all(GetVersionResponseEvent.class).size());
        assertEquals(1, events.all(GetBatteryStatusResponseEvent.class).size());
    }

    @Test
    public void aMessageWithABadCrcIsDroppedAndTheNextIsRead() {
        String bad = APIManager.generateTCPMessage(VERSION);
        // The frame's last two characters are replaced, so it no longer matches its CRC; the
        // battery frame that follows must still be read.
        receive(bad.substring(0, bad.length() - 2) + "9}");
        receive(APIManager.generateTCPMessage(BATTERY));

        assertEquals(1, events.all(CRCErrorEvent.class).size());
        assertTrue(events.all(GetVersionResponseEvent.class).isEmpty());
        assertEquals(1, events.all(GetBatteryStatusResponseEvent.class).size());
    }
}
