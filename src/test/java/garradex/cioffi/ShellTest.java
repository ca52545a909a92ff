/*
 * Runs the app shell launched through CioffiStart against TerminalStandIn and checks what the user
 * sees: tab badges, alert and error dialogs, status bar icons and texts, the battery-optimisation
 * prompt, and the behaviour once disconnected. It also holds static helpers that the service and
 * notification tests import. await polls a condition while advancing the main looper and sleeping
 * in real time, awaitDialog finds a showing alert by its message, clickOK presses the positive
 * button, and stopApp shuts the app down. Each test resets the terminal first and leaves stopping
 * the app to the After step.
 */
package garradex.cioffi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.koushikdutta.async.ByteBufferList;
import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIDataCallback;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.GetCallLogsResponseEvent;
import garradex.buslogic.sip.SIPError;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.SIPTextHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell (CioffiActivity, its tab bar and status bar) run from the launcher against the
 * terminal stand-in: badges, the alert and error dialogs, the status bar icons, the doze prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShellTest {
    /**
     * Null until a test launches.
     */
    private CioffiStart start;

    @Before
    public void resetTerminal() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
    }

    @After
    public void stop() throws Exception {
        stopApp(start);
    }

    /** Stops the app and lets the closed socket's callbacks run. */
    static void stopApp(CioffiStart start) throws Exception {
        // Lets an After step run when its test failed before launching.
        if (start == null)
            return;
        start.stop();
        // Ten rounds of 50 ms looper time plus 50 ms sleep run callbacks posted after the close
        // before the next test starts.
        for (int i = 0; i < 10; i++) {
            idle(50);
            Thread.sleep(50);
        }
    }

    @Test
    public void tabsShowMissedCallUnreadAndTestResultBadges() throws Exception {
        // The badge counts 1, 2 and 2 come from the reset terminal's data together with this
        // runtime result.
        TerminalStandIn.command("set runtimeresult {\"batteryPresence\":1,\"wifiInterface\":1}");
        start = CioffiStart.launch();
        TabLayout tabs = start.activity().findViewById(R.id.tabs);
        awaitBadge(tabs, 0, "1");
        awaitBadge(tabs, 1, "2");
        awaitBadge(tabs, 2, "2");

        // Each event raises its tab's badge by one: the missed call takes calls from 1 to 2, and
        // the message takes messaging from 2 to 3.
        TerminalStandIn.command("missed-call +61411111111");
        awaitBadge(tabs, 0, "2");
        TerminalStandIn.command("incoming-message +61422222222 Hello");
        awaitBadge(tabs, 1, "3");
    }

    @Test
    public void apiAndSipErrorsShowTheirDialogs() throws Exception {
        TerminalStandIn.command("set restrictions {\"call\":{\"enabled\":true}}");
        start = CioffiStart.launch();
        // Clearing the missed calls while the call restriction is locked: the terminal refuses it
        APIManager.request(new APIRequest(new APIRequest.header(107, 1)));
        clickOK(awaitDialog(APITextHelper.getAPIErrorDescription(start.activity(), 4)));

        // The terminal's SIP server turns the registration down
        Field listener = PortSipSdk.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnPortSIPEvent) listener.get(PortSipSdk.getLastInstance())).onRegisterFailure("Request Timeout", SIPError.REQUEST_TIMEOUT, "SIP/2.0 408 Request Timeout");
        clickOK(awaitDialog(SIPTextHelper.getErrorDescription(start.activity(), SIPError.REQUEST_TIMEOUT)));
    }

    @Test
    public void terminalAlertsShowADialogAndTypesThatPowerDownStopTheClient() throws Exception {
        start = CioffiStart.launch();
        TerminalStandIn.command("notify {\"header\":{\"type\":3,\"version\":1,\"result\":0},\"alert\":{\"type\":2}}");
        clickOK(awaitDialog(APITextHelper.getAlertDescription(start.activity(), 2)));
        // After alert type 2 the connection stays at state 2; after type 4 below it must fall to
        // 0.
        assertEquals(2, ConnectionManager.getConnectionState());

        TerminalStandIn.command("notify {\"header\":{\"type\":3,\"version\":1,\"result\":0},\"alert\":{\"type\":4}}");
        awaitDialog(APITextHelper.getAlertDescription(start.activity(), 4));
        await(() -> ConnectionManager.getConnectionState() == 0);
        idle(200);
        // Once disconnected, the status bar shows its title line.
        assertEquals(View.VISIBLE, start.activity().findViewById(R.id.tvStatusTitle).getVisibility());
    }

    @Test
    public void crcErrorShowsAWarningAndReconnects() throws Exception {
        start = CioffiStart.launch();
        int connects = connectedEvents();
        // A frame whose CRC does not match its body, as the socket hands it over
        byte[] body = "{\"header\":{\"type\":20,\"version\":1,\"result\":0}}".getBytes("ISO-8859-1");
        // An 8-byte head comes before the body; byte 3 holds the body length, which fits in one
        // byte only while the body is under 256 bytes, and bytes 2, 4 and 5 stay zero.
        byte[] frame = new byte[8 + body.length];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) 0xA5;
        frame[3] = (byte) body.length;
        frame[6] = 0x12;
        frame[7] = 0x34;
        System.arraycopy(body, 0, frame, 8, body.length);
        // The frame goes straight into a new callback with a null emitter, as if read from the
        // socket, with no real socket traffic.
        new APIDataCallback().onDataAvailable(null, new ByteBufferList(frame));

        awaitDialog(start.activity().getString(R.string.general_api_invalid_crc));
        // A reconnect counts as a new state-2 event beyond the baseline taken before the bad
        // frame.
        await(() -> connectedEvents() > connects);
    }

    @Test
    public void statusBarShowsTheTerminalsValues() throws Exception {
        start = CioffiStart.launch();
        CioffiActivity a = start.activity();
        // Compared with equals, so the percent sign must be shown.
        awaitText(a.findViewById(R.id.tvStatusBatteryPercent), "80%");
        awaitDescription(a, R.id.ibStatusSignalStrength, R.string.statusbar_signal_strength_level_4);
        awaitDescription(a, R.id.ibStatusNetworkMode, R.string.networkconnection_status_registered_home);
        awaitDescription(a, R.id.ibStatusVoice, R.string.statusbar_voice_normal);
        awaitDescription(a, R.id.ivGNSSStatus, R.string.gnss_fix_threed);
        // The data icon is hidden at first; after service mode 1 it shows and the voice icon
        // hides, and mode 0 brings the voice icon back.
        assertEquals(View.GONE, a.findViewById(R.id.ibStatusData).getVisibility());

        TerminalStandIn.command("set battery {\"charge\":25}");
        TerminalStandIn.command("set signal {\"satellite\":{\"signal\":2}}");
        TerminalStandIn.command("set callstatus {\"value\":2}");
        TerminalStandIn.command("set gnss {\"fix\":1}");
        TerminalStandIn.command("set service {\"mode\":1}");
        awaitText(a.findViewById(R.id.tvStatusBatteryPercent), "25%");
        awaitDescription(a, R.id.ibStatusSignalStrength, R.string.statusbar_signal_strength_level_2);
        awaitDescription(a, R.id.ivGNSSStatus, R.string.gnss_fix_no_fix);
        awaitDescription(a, R.id.ibStatusData, R.string.statusbar_data_services_unavailable);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ibStatusData).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ibStatusVoice).getVisibility());

        TerminalStandIn.command("set service {\"mode\":0}");
        awaitDescription(a, R.id.ibStatusVoice, R.string.statusbar_voice_incoming);
    }

    @Test
    public void firstConnectAsksOnceToIgnoreBatteryOptimisation() throws Exception {
        start = CioffiStart.launch();
        // Each round takes one started intent off the queue and matches the prompt's action with
        // the "package:" URI of this app.
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(next.getAction())
                    && ("package:" + start.activity().getPackageName()).equals(next.getDataString());
        });
        // Only shows that the flag is stored; the app is expected to check it before asking again.
        assertTrue(start.activity().getSharedPreferences("CIOFFI_PREFS", 0).getBoolean(Prefs.DOZE_REQUESTED_KEY, false));
    }

    @Test
    public void requestWhileDisconnectedIsDroppedAndTheStatusBarShowsDisconnected() throws Exception {
        start = CioffiStart.launch();
        // With the client stopped before the tab tap, the call-log request must be dropped, so the
        // count is the same after one second.
        ConnectionManager.stopClient();
        int logs = start.events.all(GetCallLogsResponseEvent.class).size();
        TabLayout tabs = start.activity().findViewById(R.id.tabs);
        tabs.getTabAt(0).view.performClick();   // asks the call logs (98)
        idle(1000);
        assertEquals(logs, start.events.all(GetCallLogsResponseEvent.class).size());
        assertEquals(View.VISIBLE, start.activity().findViewById(R.id.tvStatusTitle).getVisibility());
        // Once disconnected, the battery icon is hidden.
        assertEquals(View.GONE, start.activity().findViewById(R.id.ibStatusBattery).getVisibility());
    }

    /**
     * Counts the recorded connection-state events whose state is 2.
     */
    private int connectedEvents() {
        int n = 0;
        for (APIConnectionStateEvent e : start.events.all(APIConnectionStateEvent.class))
            if (e.connectionState == 2)
                n++;
        return n;
    }

    private static void awaitBadge(TabLayout tabs, int tab, String count) throws InterruptedException {
        // The badge lives in the tab's custom view, so a tab without one throws here.
        TextView badge = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tvTabBadge);
        await(() -> badge.getVisibility() == View.VISIBLE && count.equals(badge.getText().toString()));
    }

    private static void awaitText(TextView view, String text) throws InterruptedException {
        await(() -> view.getText().toString().equals(text));
    }

    private static void awaitDescription(CioffiActivity a, int id, int text) throws InterruptedException {
        View view = a.findViewById(id);
        // String.valueOf turns a null description into "null", which never matches, so the wait
        // keeps polling.
        await(() -> a.getString(text).contentEquals(String.valueOf(view.getContentDescription())));
    }

    static AlertDialog awaitDialog(String message) throws InterruptedException {
        // A one-element array lets the lambda hand back the dialog it found.
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.findViewById(android.R.id.message);
                // getShownDialogs also lists dialogs dismissed since, so isShowing is checked; the
                // first match in list order wins.
                if (d.isShowing() && d instanceof AlertDialog && text != null && message.contentEquals(text.getText())) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void clickOK(AlertDialog dialog) {
        // Clicks, then gives the dismissal 100 ms of looper time before asserting that the dialog
        // closed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
    }

    static void idle(long millis) {
        // Advances Robolectric's main-looper clock and runs the tasks due within it; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each of the 500 rounds gives 20 ms of looper time and 20 ms of real sleep, about ten
        // seconds in all, before failing with a generic message.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean())
                return;
            idle(20);
            Thread.sleep(20);
        }
        fail("condition not met");
    }
}
