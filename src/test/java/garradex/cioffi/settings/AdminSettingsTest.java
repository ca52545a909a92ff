/*
 * Tests the admin settings screens end to end under Robolectric, with the app talking to
 * TerminalStandIn. Each test resets the terminal, turns on its admin restriction and launches the
 * settings UI through SettingsUi. It unlocks admin with a password, edits one screen, presses Done
 * and checks the terminal's response fetched with ui.get. The order of calls matters: a screen is
 * awaited before its views are touched, and after Done the parent screen is awaited before the
 * terminal is queried. The private helpers wrap the dialog steps the tests repeat: unlocking,
 * setting a restriction, picking a list entry and finding a view by type.
 */
package garradex.cioffi.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.GetAPNSettingResponse;
import beam.cioffiapilib.api.GetRestrictionSettingsResponse;
import beam.cioffiapilib.api.GetWifiSettingsResponse;
import beam.cioffiapilib.events.GetCellularAPNSettingResponseEvent;
import beam.cioffiapilib.events.GetCellularRoamingSettingResponseEvent;
import beam.cioffiapilib.events.GetEmergencyNumberSettingResponseEvent;
import beam.cioffiapilib.events.GetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.GetSatelliteAPNSettingResponseEvent;
import beam.cioffiapilib.events.GetSatelliteStreamingIPSpeedResponseEvent;
import beam.cioffiapilib.events.GetWifiSettingsResponseEvent;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.settings.admin.AdminSettingsCellularAPNFragment;
import garradex.cioffi.settings.admin.AdminSettingsEmergencyFragment;
import garradex.cioffi.settings.admin.AdminSettingsFragment;
import garradex.cioffi.settings.admin.AdminSettingsIPSpeedFragment;
import garradex.cioffi.settings.admin.AdminSettingsNetworkFragment;
import garradex.cioffi.settings.admin.AdminSettingsRestrictionsFragment;
import garradex.cioffi.settings.admin.AdminSettingsSatelliteAPNFragment;
import garradex.cioffi.settings.admin.AdminSettingsSimPinChangeFragment;
import garradex.cioffi.settings.admin.AdminSettingsSimPinEnableFragment;
import garradex.cioffi.settings.admin.AdminSettingsSimPinFragment;
import garradex.cioffi.settings.admin.AdminSettingsWifiFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The admin menu and its screens (jobs 30 and 40-46), behind the admin restriction, which the
 * stand-in has enabled: the user unlocks it with the admin password from the settings home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdminSettingsTest {
    /**
     * Handle on the launched settings activity; it stays null if setup fails before launch, which
     * stop() checks.
     */
    private SettingsUi ui;

    @Before
    public void launch() throws Exception {
        // The restriction is set before launch, so the app's first load of the restrictions
        // already finds admin locked.
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        TerminalStandIn.command("set restrictions {\"admin\": {\"enabled\": true}}");
        ui = SettingsUi.launch();
        // The restrictions arrive asynchronously; only once CioffiStatus reports admin restricted
        // does tapping the admin row ask for a password instead of opening the menu.
        SettingsUi.waitUntil("the admin restriction from the terminal", () -> CioffiStatus.getAccessRestrictionsResponse() != null
                && CioffiStatus.getAccessRestrictionsResponse().admin.restricted);
    }

    @After
    public void stop() {
        // Setup can throw before ui is assigned, so a failed launch leaves nothing to stop.
        if (ui != null)
            ui.start.stop();
    }

    /** Taps the admin row and types the password into the unlock dialog. */
    private Dialog unlockAdmin(String password) throws InterruptedException {
        // The first EditText found depth-first in the dialog's decor view is taken as the password
        // field.
        ui.click(R.id.llSettingAdmin);
        Dialog dialog = SettingsUi.latestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the app check the password. The dialog is returned so a caller can read a
        // refusal error from it.
        SettingsUi.idle();
        return dialog;
    }

    private void openAdmin() throws InterruptedException {
        // After reset the terminal accepts this password; if it did not, await would fail because
        // the menu never opens.
        unlockAdmin("admin123");
        ui.await(AdminSettingsFragment.class);
    }

    @Test
    public void cellularRoamingAndStreamingIPSpeedAreSet() throws Exception {
        openAdmin();
        ui.open(R.id.llAdminSettingNetwork, AdminSettingsNetworkFragment.class, GetCellularRoamingSettingResponseEvent.class);
        // One click toggles the roaming row; the assertion below expects roaming on once Done has
        // sent it.
        ui.click(R.id.rlNetworkCellularRoaming);
        ui.done();
        ui.await(AdminSettingsFragment.class);
        assertTrue(ui.get(167, GetCellularRoamingSettingResponseEvent.class).getCellularRoamingSettingResponse.cellular.roaming);

        ui.open(R.id.llAdminSettingStreamingIPSpeed, AdminSettingsIPSpeedFragment.class, GetSatelliteStreamingIPSpeedResponseEvent.class);
        ui.click(R.id.rlStreamingUplink);
        // The list position picked is the speed value sent: entry 1 here is the 32 kbps label
        // checked below, and entry 3 becomes the downlink.
        pickListItem(1);
        ui.click(R.id.rlStreamingDownlink);
        pickListItem(3);
        assertEquals(ui.activity().getString(R.string.streamingipsettings_speed_32kbps), ((TextView) ui.view(R.id.tvUplinkValue)).getText().toString());
        ui.done();
        ui.await(AdminSettingsFragment.class);
        // The terminal's broadband values equal the list positions picked, uplink 1 and downlink
        // 3.
        beam.cioffiapilib.api.GetSatelliteStreamingIPSpeedSettingResponse.broadband speed = ui.get(42, GetSatelliteStreamingIPSpeedResponseEvent.class).getSatelliteStreamingIPSpeedSettingResponse.broadband;
        assertEquals(1, speed.uplinkspeed);
        assertEquals(3, speed.downlinkspeed);
    }

    @Test
    public void wifiSSIDChannelAndPassphraseAreSet() throws Exception {
        openAdmin();
        ui.open(R.id.llAdminSettingWifi, AdminSettingsWifiFragment.class, GetWifiSettingsResponseEvent.class);
        // The SSID from the terminal is shown only once the screen has loaded its settings, so the
        // edits below start from them.
        SettingsUi.waitUntil("the terminal's SSID shown", () -> ((TextView) ui.view(R.id.tvWifiSSIDValue)).getText().toString().equals("SATTERM-5A3C"));
        ui.click(R.id.rlWifiSSID);
        ((TextInputLayout) SettingsUi.latestDialog().findViewById(R.id.tiWifiSSID)).getEditText().setText("CAMP-NET");
        // OK closes the SSID dialog and keeps the typed name on the screen; nothing is sent until
        // Done.
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.click(R.id.rlWifiChannel);
        ((NumberPicker) SettingsUi.latestDialog().findViewById(R.id.npWifiChannel)).setValue(11);
        SettingsUi.clickInDialog(R.id.btnOK);
        ((TextInputLayout) ui.view(R.id.tiWifiPassphrase)).getEditText().setText("newpass123");
        ui.done();

        ui.await(AdminSettingsFragment.class);
        GetWifiSettingsResponse.wifi wifi = ui.get(58, GetWifiSettingsResponseEvent.class).getWifiSettingsResponse.wifi;
        assertEquals("CAMP-NET", wifi.ssid);
        assertEquals(11, wifi.channel);
        assertEquals("newpass123", wifi.password);
        // The terminal is expected to report authentication on once a passphrase is set.
        assertTrue(wifi.auth);

        // Only the channel changes now, and the app is left and come back to before Done
        ui.open(R.id.llAdminSettingWifi, AdminSettingsWifiFragment.class, GetWifiSettingsResponseEvent.class);
        SettingsUi.waitUntil("the new SSID shown", () -> ((TextView) ui.view(R.id.tvWifiSSIDValue)).getText().toString().equals("CAMP-NET"));
        ui.click(R.id.rlWifiChannel);
        ((NumberPicker) SettingsUi.latestDialog().findViewById(R.id.npWifiChannel)).setValue(3);
        SettingsUi.clickInDialog(R.id.btnOK);
        // Pausing, stopping, restarting and resuming the activity stands for leaving the app and
        // returning. The channel picked before it must survive, so that Done sends 3.
        ui.start.activityController.pause().stop().restart().resume();
        SettingsUi.idle();
        ui.done();
        ui.await(AdminSettingsFragment.class);
        wifi = ui.get(58, GetWifiSettingsResponseEvent.class).getWifiSettingsResponse.wifi;
        assertEquals(3, wifi.channel);
        // The passphrase was not touched in this round, so the terminal keeps the one set before.
        assertEquals("newpass123", wifi.password);
    }

    @Test
    public void simPinIsChangedAndThenEnabledWithTheNewPin() throws Exception {
        openAdmin();
        ui.open(R.id.llAdminSettingSimPin, AdminSettingsSimPinFragment.class, GetSIMStatusResponseEvent.class);
        // The change-PIN screen opens from the SIM PIN menu, and Done returns to that menu.
        ui.open(R.id.llSimPinChangePin, AdminSettingsSimPinChangeFragment.class, GetSIMStatusResponseEvent.class);
        ((TextInputLayout) ui.view(R.id.tiCurrentSimPin)).getEditText().setText("1234");
        ((TextInputLayout) ui.view(R.id.tiNewSimPin)).getEditText().setText("5678");
        ui.done();
        ui.await(AdminSettingsSimPinFragment.class);

        ui.open(R.id.rlSimLock, AdminSettingsSimPinEnableFragment.class, GetSIMStatusResponseEvent.class);
        // The click flips the enable switch, which must read on before the PIN is entered.
        ui.click(R.id.rlSimPinEnabled);
        assertTrue(((SwitchCompat) ui.view(R.id.swSimPinEnabled)).isChecked());
        ((TextInputLayout) ui.view(R.id.tiCurrentSimPin)).getEditText().setText("5678");
        // Enabling is confirmed with the new PIN, so it succeeds only if the change before it
        // reached the terminal.
        ui.done();
        ui.await(AdminSettingsSimPinFragment.class);
        // 1 = PIN enabled: the terminal took the new PIN
        assertEquals(1, ui.get(147, GetSIMStatusResponseEvent.class).getSIMStatusResponse.sim.enableStatus.value);
    }

    @Test
    public void restrictionsAreSetWithTheirPasswords() throws Exception {
        openAdmin();
        ui.open(R.id.llAdminSettingRestrictions, AdminSettingsRestrictionsFragment.class, GetRestrictionSettingsResponseEvent.class);
        setRestriction(R.id.rlCallRestriction, "newcalls1");
        setRestriction(R.id.rlMessagingRestriction, "newtexts1");
        ui.done();
        // Done on the restrictions screen returns to the settings home, not to the admin menu.
        ui.await(SettingsFragment.class);
        GetRestrictionSettingsResponse settings = ui.get(91, GetRestrictionSettingsResponseEvent.class).getRestrictionSettingsResponse;
        assertTrue(settings.call.enabled);
        assertTrue(settings.sms.enabled);

        // the admin password alone: the terminal tells the app (198), which warns and locks admin again
        ui.open(R.id.llSettingAdmin, AdminSettingsFragment.class);
        ui.open(R.id.llAdminSettingRestrictions, AdminSettingsRestrictionsFragment.class, GetRestrictionSettingsResponseEvent.class);
        // This time only the admin restriction gets a new password.
        setRestriction(R.id.rlAdminRestriction, "newadmin1");
        ui.done();
        ui.await(SettingsFragment.class);
        String warning = ui.activity().getString(R.string.restriction_changed_admin_password);
        // The warning counts as shown only when the latest dialog is showing and its message
        // equals the string for a changed admin password.
        SettingsUi.waitUntil("the admin password warning", () -> SettingsUi.latestDialog().isShowing()
                && warning.equals(((TextView) SettingsUi.latestDialog().findViewById(android.R.id.message)).getText().toString()));
        SettingsUi.waitUntil("admin locked again", () -> CioffiStatus.getAccessRestrictionsResponse().admin.restricted);
        ((AlertDialog) SettingsUi.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The old password is tried first: the dialog stays open with an error on its field, and
        // the app stays on the settings home.
        Dialog unlock = unlockAdmin("admin123");
        EditText field = find(unlock.getWindow().getDecorView(), EditText.class);
        SettingsUi.waitUntil("the old password refused", () -> field.getError() != null);
        assertTrue(ui.screen() instanceof SettingsFragment);
        // The same dialog then accepts the new password and opens the admin menu.
        field.setText("newadmin1");
        ((AlertDialog) unlock).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ui.await(AdminSettingsFragment.class);
    }

    @Test
    public void cellularAndSatelliteAPNAreSet() throws Exception {
        // the cellular APN can be edited only while the terminal is on a cellular network
        TerminalStandIn.command("set registration {\"module\": 1, \"status\": 2}");
        // Module 1 is what this wait treats as cellular; the APN screen is opened only after the
        // app has seen it.
        SettingsUi.waitUntil("the terminal on cellular", () -> CioffiStatus.getNetworkRegistrationStatus().connection.module == 1);
        openAdmin();
        ui.open(R.id.llAdminSettingCellularAPN, AdminSettingsCellularAPNFragment.class, GetCellularAPNSettingResponseEvent.class);
        // The screen shows "internet" once the terminal's APN has loaded.
        SettingsUi.waitUntil("the terminal's APN shown", () -> ((TextView) ui.view(R.id.tvAPNValue)).getText().toString().equals("internet"));
        // Clicking the auto row turns automatic APN off, which the assertion on auto checks and
        // which lets the fields below be edited.
        ui.click(R.id.rlAPNAuto);
        ((EditText) ui.view(R.id.etAPN)).setText("telstra.internet");
        ((EditText) ui.view(R.id.etUsername)).setText("field");
        ((EditText) ui.view(R.id.etPassword)).setText("pw1");
        ui.done();
        ui.await(AdminSettingsFragment.class);
        GetAPNSettingResponse.apn cellular = ui.get(172, GetCellularAPNSettingResponseEvent.class).getAPNSettingResponse.apn;
        assertFalse(cellular.auto);
        assertEquals("telstra.internet", cellular.apn);
        assertEquals("field", cellular.username);
        assertEquals("pw1", cellular.password);

        ui.open(R.id.llAdminSettingSatelliteAPN, AdminSettingsSatelliteAPNFragment.class, GetSatelliteAPNSettingResponseEvent.class);
        // The satellite APN screen uses the same view ids as the cellular one, but its loaded
        // value is "satellite".
        SettingsUi.waitUntil("the terminal's APN shown", () -> ((TextView) ui.view(R.id.tvAPNValue)).getText().toString().equals("satellite"));
        ui.click(R.id.rlAPNAuto);
        ((EditText) ui.view(R.id.etAPN)).setText("sat.private");
        ui.done();
        ui.await(AdminSettingsFragment.class);
        GetAPNSettingResponse.apn satellite = ui.get(201, GetSatelliteAPNSettingResponseEvent.class).getAPNSettingResponse.apn;
        assertFalse(satellite.auto);
        assertEquals("sat.private", satellite.apn);
    }

    @Test
    public void emergencyNumberIsSet() throws Exception {
        openAdmin();
        ui.open(R.id.llAdminSettingEmergencyNumber, AdminSettingsEmergencyFragment.class, GetEmergencyNumberSettingResponseEvent.class);
        ui.click(R.id.rlNetworkEmergencyNumber);
        ((TextInputLayout) SettingsUi.latestDialog().findViewById(R.id.tiEmergencyNumber)).getEditText().setText("000");
        // OK keeps the number on the screen, and Done below sends it.
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.done();

        ui.await(AdminSettingsFragment.class);
        assertEquals("000", ui.get(96, GetEmergencyNumberSettingResponseEvent.class).getEmergencyNumberSettingResponse.network.emergencyNumber);
        ui.open(R.id.llAdminSettingEmergencyNumber, AdminSettingsEmergencyFragment.class, GetEmergencyNumberSettingResponseEvent.class);
        // Reopening the screen reloads it, so the number shown must come back from the terminal.
        assertEquals("000", ((TextView) ui.view(R.id.tvNetworkEmergencyNumberValue)).getText().toString());
    }

    /**
     * Turns on the restriction behind a row and gives it a password through its dialog. Nothing is
     * sent until the screen's Done.
     */
    private void setRestriction(int row, String password) throws InterruptedException {
        ui.click(row);
        Dialog dialog = SettingsUi.latestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.swEnableRestriction)).setChecked(true);
        ((TextInputLayout) dialog.findViewById(R.id.tiRestrictionPassword)).getEditText().setText(password);
        SettingsUi.clickInDialog(R.id.btnOK);
    }

    /** Picks an entry of the latest list dialog, as the user taps it. */
    private static void pickListItem(int position) throws InterruptedException {
        ListView list = ((AlertDialog) SettingsUi.latestDialog()).getListView();
        // performItemClick with an adapter view, the position and its item id fires the dialog's
        // item listener as a tap would; idling lets the dialog close and the screen's label
        // update.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        SettingsUi.idle();
    }

    /**
     * Depth-first search that checks the root itself first, then each child in order. It returns
     * the first view of the type, or null when the tree has none.
     */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
