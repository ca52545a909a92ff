package garradex.cioffi.settings;

import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetAudibleAlertSettingResponseEvent;
import beam.cioffiapilib.events.GetAutomaticSAPAActivationResponseEvent;
import beam.cioffiapilib.events.GetGPSPreferredSettingsResponseEvent;
import beam.cioffiapilib.events.GetNetworkLostAlertSettingResponseEvent;
import beam.cioffiapilib.events.GetSmartSwitchingTimeoutSettingsResponseEvent;
import garradex.buslogic.events.SmartDialingPrefixChangedEvent;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;
import garradex.cioffi.Restriction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's own screens (jobs 30-39), run from the settings home as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
    /**
     * Stays null until launch runs, so stop can tell whether an app was started.
     */
    private CioffiStart start;
    private SettingsUi ui;

    @Before
    public void resetTerminal() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
    }

    /** Starts the app and opens the settings tab on its home screen. */
    private void launch() throws Exception {
        ui = SettingsUi.launch();
        start = ui.start;
    }

    @After
    public void stop() {
        // A test that fails before launching leaves start null, and there is nothing to stop.
        if (start != null)
            start.stop();
    }

    @Test
    public void smartDialingPrefixIsSavedAndShownAgain() throws Exception {
        launch();
        ui.open(R.id.llSettingSmartDialing, SettingsSmartDialingFragment.class);
        // The prefix list opens in a dialog, outside the screen's own views, so it is reached
        // through the latest dialog rather than ui.view.
        ui.click(R.id.llSmartDialing);
        RecyclerView list = SettingsUi.latestDialog().findViewById(R.id.rvInternationalPrefix);
        // The dialog's RecyclerView has not been laid out in the test, so it is measured and given
        // explicit bounds; without this, findViewHolderForAdapterPosition returns null and there
        // is no item to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        SettingsUi.idle();
        // The shown label is recorded so that after reopening the screen it can be compared
        // without hardcoding the prefix text.
        String shown = ((TextView) ui.view(R.id.tvInternationalPrefixValue)).getText().toString();

        ui.done();
        ui.await(SettingsFragment.class);
        // Position 2, the third item, must reach both the bus event and the saved preference, and
        // the screen must show the same label again when reopened.
        assertEquals(2, start.events.await(SmartDialingPrefixChangedEvent.class).prefixPosition);
        assertEquals(2, ui.activity().getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE).getInt("prefs_smartdialingprefix_key", -1));
        ui.open(R.id.llSettingSmartDialing, SettingsSmartDialingFragment.class);
        assertEquals(shown, ((TextView) ui.view(R.id.tvInternationalPrefixValue)).getText().toString());
    }

    @Test
    public void powerDownAndRestartReachTheTerminal() throws Exception {
        launch();
        // The counts are taken first as a baseline, so only lines added by this test count towards
        // the result.
        int restarts = SettingsUi.count(ui.terminalLog(), "restart requested");
        int powerDowns = SettingsUi.count(ui.terminalLog(), "power down requested");
        ui.open(R.id.llSettingPower, SettingsPowerFragment.class);
        ui.click(R.id.tvRestart);
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.click(R.id.tvPowerDown);
        SettingsUi.clickInDialog(R.id.btnOK);

        // The terminal handles the requests asynchronously, so the test polls the log until
        // exactly one more of each line appears.
        SettingsUi.waitUntil("restart and power down in the terminal's log", () -> {
            String log = ui.terminalLog();
            return SettingsUi.count(log, "restart requested") == restarts + 1 && SettingsUi.count(log, "power down requested") == powerDowns + 1;
        });
    }

    @Test
    public void clearSavedCallPasswordLocksCallsAgain() throws Exception {
        // Call restrictions are enabled before launch, so the app's start-up has something to
        // unlock with the stored password.
        TerminalStandIn.command("set restrictions {\"call\": {\"enabled\": true}}");
        // the user unlocked calls before: the app keeps the password and unlocks with it at start
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the password is present when the app
        // starts.
        app.getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE).edit().putString(Restriction.CALL_PASSWORD_KEY, "calls123").commit();
        launch();
        SettingsUi.waitUntil("calls unlocked with the saved password", () -> {
            try {
                // BooleanSupplier cannot throw a checked exception, so the InterruptedException
                // from ui.get is wrapped.
                return !ui.get(8, GetAccessRestrictionsResponseEvent.class).getAccessRestrictionsResponse.call.restricted;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        ui.open(R.id.llSettingClearPasswords, SettingsClearPasswordsFragment.class);
        ui.click(R.id.tvClearCallPass);
        SettingsUi.clickInDialog(R.id.btnOK);

        SettingsUi.waitUntil("calls locked again", () -> {
            try {
                return ui.get(8, GetAccessRestrictionsResponseEvent.class).getAccessRestrictionsResponse.call.restricted;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Clearing must also remove the stored password; the null default shows the key is gone.
        assertNull(app.getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE).getString(Restriction.CALL_PASSWORD_KEY, null));
    }

    @Test
    public void helpShowsTheHelpPageAndAboutTheVersion() throws Exception {
        launch();
        ui.open(R.id.llSettingHelp, SettingsHelpFragment.class);
        WebView help = ui.view(R.id.wbHelp);
        // The Robolectric shadow records the last URL the WebView loaded, so this checks that help
        // comes from the app's assets.
        assertEquals("file:///android_asset/" + ui.activity().getString(R.string.help_file_name), shadowOf(help).getLastLoadedUrl());
        ui.back();
        ui.await(SettingsFragment.class);

        ui.open(R.id.llSettingAbout, SettingsAboutFragment.class);
        assertTrue(((TextView) ui.view(R.id.tvAppVersion)).getText().toString().contains(garradex.cioffi.BuildConfig.VERSION_NAME));
    }

    @Test
    public void automaticSAPAAndGNSSAreSetOnTheTerminal() throws Exception {
        launch();
        // The third argument waits for the terminal's answer, so the tap toggles the value the
        // terminal reported rather than a placeholder.
        ui.open(R.id.llSettingSAPA, SettingsSAPAFragment.class, GetAutomaticSAPAActivationResponseEvent.class);
        ui.click(R.id.llAutoSapa);
        ui.done();
        ui.await(SettingsFragment.class);
        assertTrue(ui.get(49, GetAutomaticSAPAActivationResponseEvent.class).getAutomaticSAPAActivationResponse.autosapa.active);

        ui.open(R.id.llSettingGPS, SettingsGNSSFragment.class, GetGPSPreferredSettingsResponseEvent.class);
        ui.click(R.id.llPreferredGPS);
        ((RadioButton) SettingsUi.latestDialog().findViewById(R.id.rbBeidou)).performClick();
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.click(R.id.llSecondaryGPS);
        ((RadioButton) SettingsUi.latestDialog().findViewById(R.id.rbNone)).performClick();
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.done();
        ui.await(SettingsFragment.class);
        beam.cioffiapilib.api.GetGPSPreferredSettingsResponse.gnss gnss = ui.get(191, GetGPSPreferredSettingsResponseEvent.class).getGPSPreferredSettingsResponse.gnss;
        // Here Beidou is expected to be stored as 1 and None as 0.
        assertEquals(1, gnss.preferred);
        assertEquals(0, gnss.secondary);
    }

    @Test
    public void gnssPreferredAndSecondaryMayNotBeTheSame() throws Exception {
        launch();
        ui.open(R.id.llSettingGPS, SettingsGNSSFragment.class, GetGPSPreferredSettingsResponseEvent.class);
        // the terminal has GPS preferred and GLONASS secondary
        ui.click(R.id.llPreferredGPS);
        ((RadioButton) SettingsUi.latestDialog().findViewById(R.id.rbGlonass)).performClick();
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.done();

        // Done fails validation: the error is shown, the screen stays open, and the preferred
        // value remains 3, the value it had before.
        assertEquals(ui.activity().getString(R.string.gnss_error_cant_be_same), ((TextView) ui.view(R.id.tvValidationError)).getText().toString());
        assertTrue(ui.screen() instanceof SettingsGNSSFragment);
        assertEquals(3, ui.get(191, GetGPSPreferredSettingsResponseEvent.class).getGPSPreferredSettingsResponse.gnss.preferred);
    }

    @Test
    public void alertsAndSmartSwitchingTimeoutAreSetOnTheTerminal() throws Exception {
        launch();
        ui.open(R.id.llSettingAudibleAlerts, SettingsAudibleAlertsFragment.class, GetAudibleAlertSettingResponseEvent.class);
        ((RadioButton) ui.view(R.id.rgAudibleAlertsOff)).performClick();
        ui.done();
        ui.await(SettingsFragment.class);
        // Choosing Off is expected to come back as mode 0.
        assertEquals(0, ui.get(163, GetAudibleAlertSettingResponseEvent.class).getAudibleAlertSettingResponse.alert.mode);

        ui.open(R.id.llSettingNetworkLostAlerts, SettingsNetworkLostAlertsFragment.class, GetNetworkLostAlertSettingResponseEvent.class);
        ((RadioButton) ui.view(R.id.rgAudibleAlertsHigh)).performClick();
        ui.done();
        ui.await(SettingsFragment.class);
        // The network-lost alert uses its own GET (209); choosing High is expected to come back as
        // mode 2.
        assertEquals(2, ui.get(209, GetNetworkLostAlertSettingResponseEvent.class).getAudibleAlertSettingResponse.alert.mode);
        // the audible alert setting is a separate one
        assertEquals(0, ui.get(163, GetAudibleAlertSettingResponseEvent.class).getAudibleAlertSettingResponse.alert.mode);

        ui.open(R.id.llSettingSmartSwitchingTimeout, SettingsSmartSwitchingTimeoutFragment.class, GetSmartSwitchingTimeoutSettingsResponseEvent.class);
        ((EditText) ui.view(R.id.etTimeout)).setText("450");
        ui.done();
        ui.await(SettingsFragment.class);
        assertEquals(450, ui.get(203, GetSmartSwitchingTimeoutSettingsResponseEvent.class).getSmartSwitchingTimeoutSettingsResponse.smartswitch.timeout);
        ui.open(R.id.llSettingSmartSwitchingTimeout, SettingsSmartSwitchingTimeoutFragment.class, GetSmartSwitchingTimeoutSettingsResponseEvent.class);
        // The field is filled only after the terminal answers, so the test polls until 450
        // appears.
        SettingsUi.waitUntil("450 shown", () -> ((EditText) ui.view(R.id.etTimeout)).getText().toString().equals("450"));
    }

    @Test
    public void backWithUnsavedChangesAsksToDiscardThem() throws Exception {
        launch();
        ui.open(R.id.llSettingSAPA, SettingsSAPAFragment.class, GetAutomaticSAPAActivationResponseEvent.class);
        ui.click(R.id.llAutoSapa);
        // The toggle is still unsaved when back is tapped, so a discard dialog is expected rather
        // than a direct return.
        ui.back();

        SettingsUi.clickInDialog(R.id.btnDiscard);
        ui.await(SettingsFragment.class);
        // After discarding, the terminal's SAPA setting is still off, so the toggle was never
        // sent.
        assertFalse(ui.get(49, GetAutomaticSAPAActivationResponseEvent.class).getAutomaticSAPAActivationResponse.autosapa.active);
    }
}
