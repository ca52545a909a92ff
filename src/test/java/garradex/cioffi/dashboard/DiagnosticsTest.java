/*
 * Robolectric tests that drive the diagnostics screens against TerminalStandIn and compare what
 * the app shows with the values TerminalStandIn answers. Before each test, launch resets
 * TerminalStandIn, grants the storage permission, opens the dashboard and taps the diagnostics
 * card. It then waits for the logs row so every test starts on the diagnostics list. Each test
 * taps one row and waits for its values. The three log tests share startLogDownload, and two of
 * them check the outcome with oneZipInDownloads or snackbarShown. The start field holds the
 * running app from launch to stop.
 */
package garradex.cioffi.dashboard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.events.GetLogResponseEvent;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;

import static garradex.cioffi.dashboard.DashboardTest.awaitText;
import static garradex.cioffi.dashboard.DashboardTest.awaitTrue;
import static garradex.cioffi.dashboard.DashboardTest.awaitVisible;
import static garradex.cioffi.dashboard.DashboardTest.click;
import static garradex.cioffi.dashboard.DashboardTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Diagnostics, opened from the dashboard's diagnostics card: POST results, GNSS, hardware and
 * battery information, and the terminal's log download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DiagnosticsTest {
    /**
     * The app under test. A test that stops the app itself sets this to null, which is what stop
     * checks.
     */
    private CioffiStart start;

    @Before
    public void launch() throws Exception {
        TerminalStandIn.start();
        // Sent before the app launches, so the app's first requests reach TerminalStandIn after
        // the reset and after any set command a test sends next.
        TerminalStandIn.command("reset");
        // Granted before launch so the logs row goes straight to the download view.
        // logsCardWaitsForTheStoragePermission denies it again to reach the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start = DashboardTest.launchDashboard();
        click(find(start, R.id.cvDiagnostics));
        // Waiting for the logs row makes sure the diagnostics list is on screen before a test
        // clicks one of its rows.
        awaitVisible(start, R.id.llDiagnosticsLogs);
    }

    @After
    public void stop() {
        // Null when logsZipWhenTheAppIsLeftWhileZipping has already stopped the app, so it is not
        // stopped twice.
        if (start != null)
            start.stop();
    }

    @Test
    public void postResultsShowEachTestedPart() throws Exception {
        // The assertions below expect GNSSFeed to be shown as failed and wifiInterface as passed.
        // A part left out of the result, such as battery presence, is expected to have its icon
        // gone.
        TerminalStandIn.command("set postresult {\"GNSSFeed\":1,\"wifiInterface\":2}");
        click(find(start, R.id.llDiagnosticsPOSTResults));
        String fail = start.activity().getString(R.string.post_status_fail);
        // The POST result arrives asynchronously, so the first icon is polled through its content
        // description. isShown then also requires every parent to be visible.
        awaitTrue("GNSS feed failed", () -> fail.equals(((ImageView) find(start, R.id.ivGNSSFeedValue)).getContentDescription()));
        assertTrue(find(start, R.id.ivGNSSFeedValue).isShown());
        assertEquals(start.activity().getString(R.string.post_status_pass), ((ImageView) find(start, R.id.ivWifiValue)).getContentDescription());
        assertEquals(View.GONE, find(start, R.id.ivBatteryPresenceValue).getVisibility());
    }

    @Test
    public void gnssInfoShowsThePosition() throws Exception {
        click(find(start, R.id.llDiagnosticsGPSInfo));
        // Only the latitude is awaited; the other GNSS fields are read directly, on the
        // expectation that they are filled from the same answer.
        awaitText(start, R.id.tvGNSSLatitudeValue, "-33.8688");
        assertEquals("58.0m", text(R.id.tvGNSSAltitudeValue));
        assertEquals("8", text(R.id.tvSatellitesUsedValue));
        // Connected satellites are one line per constellation, joined by a newline.
        assertEquals("GPS: 6\nGLONASS: 2", text(R.id.tvSatellitesConnectedValue));
    }

    @Test
    public void hardwareInfoShowsTheDevice() throws Exception {
        click(find(start, R.id.llDiagnosticsHardwareInfo));
        awaitText(start, R.id.tvSerialNumberValue, "WE100-000123");
        assertEquals("350000000000017", text(R.id.tvIMEIValue));
        assertEquals("35.0°C", text(R.id.tvPCBSensorATempValue));
        assertEquals("28.0°C", text(R.id.tvBatteryTempValue));
    }

    @Test
    public void batteryInfoShowsChargeAndTemperature() throws Exception {
        click(find(start, R.id.llDiagnosticsBatteryInfo));
        // Charge level and temperature are each awaited before the voltage and charging state are
        // read directly.
        awaitText(start, R.id.tvBatteryChargeLevel, "80%");
        awaitText(start, R.id.tvBatteryTemperature, "28.0°C");
        assertEquals("12.4V", text(R.id.tvBatteryVoltage));
        assertEquals(start.activity().getString(R.string.battery_status_discharging), text(R.id.tvBatteryChargingState));
    }

    @Test
    public void logsDownloadEndsAsAZip() throws Exception {
        startLogDownload();
        // Exactly one non-empty zip must be present in Downloads; two zips fail this check as
        // surely as none.
        awaitTrue("a zip in the downloads", this::oneZipInDownloads);
        awaitTrue("download reported", this::snackbarShown);
    }

    @Test
    public void logsZipWhenTheAppIsLeftWhileZipping() throws Exception {
        startLogDownload();
        // the zip task waits behind this one until the app is gone
        CountDownLatch left = new CountDownLatch(1);
        // This task holds AsyncTask's serial executor until the latch is released. Tasks queued
        // after it, including the app's zip task, run only once it returns.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the executor thread still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        });
        // The compressing text shows the app has reached the zip step, which is now queued behind
        // the blocking task.
        awaitText(start, R.id.tvDownloadProgress, start.activity().getString(R.string.diagnostic_logs_download_compressing));
        CountDownLatch zipped = new CountDownLatch(1);
        // Queued after the zip task on the same serial executor, so the countdown runs only when
        // the zip task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(zipped::countDown);
        // The app is stopped while its zip task is still waiting. start is then cleared so stop
        // does not stop it again.
        start.stop();
        start = null;
        // Releasing the blocker lets the zip task run with the app already gone.
        left.countDown();
        // Bounded at 30 seconds so a zip task that never runs fails the test instead of hanging
        // it.
        assertTrue(zipped.await(30, TimeUnit.SECONDS));
        // Runs any main-thread work posted when the zip task finished, before the file check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(oneZipInDownloads());
    }

    @Test
    public void logsCardWaitsForTheStoragePermission() throws Exception {
        // Denied after launch has granted it, so tapping the logs row has to ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(find(start, R.id.llDiagnosticsLogs));
        awaitTrue("the storage permission asked", () -> shadowOf(start.activity()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(start.activity()).getLastRequestedPermission();
        // The answer is sent back with the request code and permissions that the shadow recorded,
        // which plays a user refusing.
        start.activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal, the permanent-denial card must show and the logs card must stay
        // hidden.
        awaitVisible(start, R.id.cvFilePermissionDeniedPermanently);
        assertEquals(View.GONE, find(start, R.id.cvLogs).getVisibility());
    }

    /** Opens the logs screen, taps download and waits for the terminal's log address. */
    private void startLogDownload() throws Exception {
        // The card is awaited before the download button is clicked, so the click reaches a
        // laid-out view.
        click(find(start, R.id.llDiagnosticsLogs));
        awaitVisible(start, R.id.cvLogs);
        click(find(start, R.id.fabDownloadLogs));
        // The progress arc starts 150 ms after the click and drops a final animation asked before
        // it: the clock passes that before the stand-in's quick answer can come back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        start.events.await(GetLogResponseEvent.class, e -> e.getLogResponse.log.path.startsWith("http://127.0.0.1:"));
    }

    private boolean oneZipInDownloads() {
        // listFiles returns null when Downloads does not exist, which the null check turns into
        // false.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.endsWith(".zip"));
        // Zero length is refused, so an empty file does not count as a finished zip.
        return files != null && files.length == 1 && files[0].length() > 0;
    }

    private boolean snackbarShown() {
        // snackbar_text is the Material library's id for a snackbar's message; findViewById gives
        // null while no snackbar is shown.
        View snackbarText = start.activity().findViewById(com.google.android.material.R.id.snackbar_text);
        return snackbarText != null && ((TextView) snackbarText).getText().toString()
                .equals(start.activity().getString(R.string.diagnostics_logs_download_complete));
    }

    private String text(int id) {
        return ((TextView) find(start, id)).getText().toString();
    }
}
