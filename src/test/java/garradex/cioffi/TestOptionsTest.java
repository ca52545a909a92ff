package garradex.cioffi;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import beam.cioffiapilib.EventRecorder;
import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.connection.TCPConnectionState;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetHardwareInfoResponseEvent;
import beam.cioffiapilib.events.GetLogLevelResponseEvent;
import beam.cioffiapilib.events.GetLogResponseEvent;
import garradex.cioffi.call.CallActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test options screen, started from its own launcher entry, against the
 * terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TestOptionsTest {
    /**
     * Set only by openConnected. It stays null in tests that call open alone, which is why stop
     * checks it.
     */
    private CioffiStart start;
    /**
     * Controller of the options screen built by open, kept so stop can tear the screen down if the
     * test did not.
     */
    private ActivityController<TestOptionsActivity> options;

    @Before
    public void resetTerminal() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
    }

    @After
    public void stop() {
        // isDestroyed is checked because savesTheHostAndConnectsToIt destroys the screen itself,
        // so the controller does not destroy it a second time.
        if (options != null && !options.get().isDestroyed())
            options.pause().stop().destroy();
        if (start != null)
            start.stop();
        // Called whether or not start was set, since savesTheHostAndConnectsToIt connects from the
        // options screen with start left null.
        ConnectionManager.stopClient();
    }

    /** Starts TestOptionsActivity from the manifest's launcher entry that names it. */
    private TestOptionsActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves every launcher activity of this package and picks the one whose class is
        // TestOptionsActivity, so the test fails if the manifest lacks that entry instead of
        // building the activity directly.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.equals(TestOptionsActivity.class.getName())) {
                launcher.setClassName(app, entry.activityInfo.name);
                // setup runs create, start, resume and visible, so the views can be found and
                // clicked at once.
                options = Robolectric.buildActivity(TestOptionsActivity.class, launcher).setup();
                return options.get();
            }
        }
        fail("no launcher entry for TestOptionsActivity");
        // Never reached, since fail throws; it is here only because the method must return a
        // value.
        return null;
    }

    /** The app started and connected, then the test options from their launcher entry. */
    private TestOptionsActivity openConnected() throws Exception {
        // The app is launched before the options screen, so the screen works over the connection
        // that CioffiStart sets up and the events it records.
        start = CioffiStart.launch();
        return open();
    }

    private void click(int id) {
        options.get().findViewById(id).performClick();
        // Idling after each click lets work posted to the main thread run before the test reads
        // the result.
        idle();
    }

    private static void idle() {
        // Advances the main looper by 20 ms of fake time and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static void awaitText(TextView view, String expected) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper 20 ms and sleeping 20 ms of real time, which
        // gives about 10 s of wall time before giving up. The sleep gives other threads time to
        // deliver replies.
        for (int i = 0; i < 500 && !view.getText().toString().equals(expected); i++) {
            idle();
            Thread.sleep(20);
        }
        // Asserted after the loop so that a timeout reports the last text seen.
        assertEquals(expected, view.getText().toString());
    }

    @Test
    public void savesTheHostAndConnectsToIt() throws Exception {
        EventRecorder events = new EventRecorder();
        try {
            TestOptionsActivity activity = open();
            EditText host = activity.findViewById(R.id.etAPIHost);
            // The field shows the default host before anything is saved.
            assertEquals("we.local", host.getText().toString());
            host.setText("127.0.0.1");
            click(R.id.btnConnect);
            // start is null in this test, so the connected state is awaited on the test's own
            // recorder.
            events.await(APIConnectionStateEvent.class, e -> e.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED);
            assertTrue(activity.isFinishing());
            // The preference is read only after the screen has been paused, stopped and destroyed;
            // stop then skips the screen because isDestroyed is true.
            options.pause().stop().destroy();
            assertEquals("127.0.0.1", RuntimeEnvironment.getApplication()
                    .getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE).getString("API_HOST", null));
        } finally {
            // Placed in finally so the recorder is stopped even when an await or an assertion
            // fails.
            events.stop();
        }
    }

    @Test
    public void sendsARawRequestByItsType() throws Exception {
        TestOptionsActivity activity = openConnected();
        // Checked empty first, so a hardware info reply already recorded at launch cannot satisfy
        // the await below.
        assertTrue(start.events.all(GetHardwareInfoResponseEvent.class).isEmpty());
        ((EditText) activity.findViewById(R.id.etSendRequest)).setText("137");
        // The test expects the raw type 137 typed above to come back as a hardware info reply.
        click(R.id.btnSendRequest);
        start.events.await(GetHardwareInfoResponseEvent.class);
    }

    @Test
    public void showsAndSetsTheTerminalLogLevel() throws Exception {
        TestOptionsActivity activity = openConnected();
        TextView level = activity.findViewById(R.id.tvLogLevel);
        awaitText(level, "3");
        ((EditText) activity.findViewById(R.id.etLogLevel)).setText("5");
        click(R.id.btnSetLogLevel);
        awaitText(level, "5");
        // Type 77 asks the terminal directly, so the check covers the terminal's stored level and
        // not only the label on screen.
        APIManager.request(new APIRequest(new APIRequest.header(77, 1)));
        start.events.await(GetLogLevelResponseEvent.class, e -> e.getLogLevelResponse.log.level == 5);
    }

    @Test
    public void adminUnlockAuthorizes() throws Exception {
        // The button sends the password "password"; the stand-in is given that admin password.
        TerminalStandIn.command("set restrictions {\"admin\":{\"enabled\":true,\"password\":\"password\"}}");
        openConnected();
        click(R.id.btnAdminAuth);
        // Polls the latest toast with the same 500-round shape as awaitText.
        for (int i = 0; i < 500 && !"ADMIN AUTHORIZED".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("ADMIN AUTHORIZED", ShadowToast.getTextOfLatestToast());
        // Type 8 fetches the access restrictions again, and the admin entry must now read
        // unrestricted.
        APIManager.request(new APIRequest(new APIRequest.header(8, 1)));
        start.events.await(GetAccessRestrictionsResponseEvent.class, e -> !e.getAccessRestrictionsResponse.admin.restricted);
    }

    @Test
    public void startsSipAndPlacesTestCalls() throws Exception {
        TestOptionsActivity activity = openConnected();
        click(R.id.btnSIPConnect);
        // The SIP status label is polled because registration is not complete by the end of the
        // click's short idle.
        awaitText(activity.findViewById(R.id.tvSIPStatus), "Connected");

        click(R.id.btnOutgoingCall);
        // getNextStartedActivity removes and returns the oldest recorded start, so the second call
        // below sees the start from the second click. Robolectric records the intent rather than
        // opening CallActivity.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The test-call button dials this fixed number, marked as outgoing.
        assertEquals("+61491570006", call.getStringExtra(CallActivity.EXTRA_PHONE_NO));
        assertTrue(call.getBooleanExtra(CallActivity.EXTRA_IS_OUTGOING_CALL, false));

        ((EditText) activity.findViewById(R.id.etCallNumber)).setText("+61491570110");
        click(R.id.btnCallNumber);
        call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+61491570110", call.getStringExtra(CallActivity.EXTRA_PHONE_NO));
    }

    @Test
    public void downloadsTheTerminalLogOverHttp() throws Exception {
        TestOptionsActivity activity = openConnected();
        APIManager.request(new APIRequest(new APIRequest.header(193, 1)));
        String url = start.events.await(GetLogResponseEvent.class).getLogResponse.log.path;
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        ((EditText) activity.findViewById(R.id.etPath)).setText(url);
        click(R.id.btnDownloadLog);
        // Waits until any dialog exists, for up to 500 rounds of 20 ms fake time and 20 ms real
        // time.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains("# terminal log (stand-in)"));
    }

    @Test
    public void zipsTheAppLogsIntoDownloads() throws Exception {
        // Granted before launch so the screen may write to the shared Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openConnected();
        click(R.id.btnGetInternalLog);
        // Asserted straight after the click, so the copy and the toast must finish within the
        // click and its 20 ms idle.
        assertEquals("Log copied to storage", ShadowToast.getTextOfLatestToast());
        // Only files named DEV_*.zip in Downloads are counted, and exactly one is expected.
        File[] zips = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles((dir, name) -> name.startsWith("DEV_") && name.endsWith(".zip"));
        assertEquals(1, zips.length);
        boolean hasLog = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zips[0]))) {
            // Entry names are matched by suffix, so the log still counts if it is stored under a
            // folder in the zip.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                hasLog |= entry.getName().endsWith(RuntimeEnvironment.getApplication().getString(R.string.log_filename));
        }
        assertTrue("the app's log is in the zip", hasLog);
    }

    @Test
    public void routesTheAudio() throws Exception {
        TestOptionsActivity activity = openConnected();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.btnRouteAudioSpeaker);
        // The speaker route turns the speakerphone on and the route toast reports MODE_NORMAL with
        // SPEAKER. The earpiece route below turns it off and reports MODE_IN_COMMUNICATION.
        assertTrue(audio.isSpeakerphoneOn());
        click(R.id.btnGetAudioRoute);
        assertEquals("MODE_NORMAL - SPEAKER", ShadowToast.getTextOfLatestToast());
        click(R.id.btnRouteAudioEarpiece);
        assertFalse(audio.isSpeakerphoneOn());
        click(R.id.btnGetAudioRoute);
        assertEquals("MODE_IN_COMMUNICATION - EAR?", ShadowToast.getTextOfLatestToast());
    }
}
