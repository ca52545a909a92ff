/*
 * Checks CioffiService's behaviour against TerminalStandIn by waiting on bus events recorded in
 * start.events, on the SIPProxy and ConnectionManager states, and on the dialogs and stored
 * preferences. Before each test the terminal is reset and a call password is stored in the
 * CIOFFI_PREFS preferences, so the service has a cached password to unlock with. Changes come from
 * terminal commands or from APIManager requests sent over the app's own connection. ShellTest's
 * polling helpers then wait for the results. The last test skips the activity: it resets the
 * process state and builds the service alone with Robolectric.
 */
package garradex.cioffi;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import com.google.android.material.tabs.TabLayout;
import com.portsip.PortSipSdk;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.SetRestrictionSettingsRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.GNSSRegisterForUpdatesResponseEvent;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.GetVersionResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.settings.SettingsContainerFragment;

import static garradex.cioffi.ShellTest.await;
import static garradex.cioffi.ShellTest.awaitDialog;
import static garradex.cioffi.ShellTest.clickOK;
import static garradex.cioffi.ShellTest.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CioffiService run from the app's start against the terminal stand-in: what it does on connect,
 * on losing the connection and on Wi-Fi coming back, and its follow-up of restriction changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiceTest {
    private CioffiStart start;
    /**
     * Opened with mode 0, Context.MODE_PRIVATE, on the file name the tests expect the app to use.
     */
    private SharedPreferences prefs;

    @Before
    public void resetTerminal() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        // commit writes synchronously, so the password is stored before any launch.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CIOFFI_PREFS", 0);
        // The call password the user entered in an earlier session
        prefs.edit().putString(Restriction.CALL_PASSWORD_KEY, "calls123").commit();
    }

    @After
    public void stop() throws Exception {
        ShellTest.stopApp(start);
    }

    @Test
    public void connectAsksTheVersionUnlocksWithTheCachedPasswordAndAsksTheStatus() throws Exception {
        // The call restriction is enabled so the service has a lock to open with the cached
        // password.
        TerminalStandIn.command("set restrictions {\"call\":{\"enabled\":true}}");
        start = CioffiStart.launch();
        start.events.await(GetVersionResponseEvent.class);
        // Passes only if the call part of an unlock response is present and its result is 0.
        start.events.await(UnlockRestrictionResponseEvent.class, e -> e.unlockRestrictionResponse.call != null && e.unlockRestrictionResponse.call.result == 0);
        start.events.await(GNSSRegisterForUpdatesResponseEvent.class);
        start.events.await(GetSIMStatusResponseEvent.class);
        // The status bar shows calls open, not restricted
        CioffiActivity a = start.activity();
        // String.valueOf turns a null content description into "null", which never matches, so the
        // wait keeps polling rather than throwing.
        await(() -> a.getString(R.string.statusbar_voice_normal).contentEquals(String.valueOf(a.findViewById(R.id.ibStatusVoice).getContentDescription())));
    }

    @Test
    public void lostConnectionStopsSipAndLeavesTheAdminScreensAndWifiConnectsAgain() throws Exception {
        start = CioffiStart.launch();
        // Admin must be unrestricted, or the admin entry opened below could not reach sub-screen
        // 17.
        await(() -> SIPProxy.getConnectionState() == 2 && !CioffiStatus.getAccessRestrictionsResponse().admin.restricted);
        TabLayout tabs = start.activity().findViewById(R.id.tabs);
        // Tab 4 is the settings tab; clicking its view imitates a user's tap, and 500 ms of looper
        // time lets the screen switch.
        tabs.getTabAt(4).view.performClick();
        idle(500);
        start.activity().findViewById(R.id.llSettingAdmin).performClick();
        await(() -> SettingsContainerFragment.getCurrentFragment() == 17);

        // Dropping the client's connection should make the service stop SIP and send settings back
        // to sub-screen 0.
        ConnectionManager.stopClient();
        await(() -> SettingsContainerFragment.getCurrentFragment() == 0 && SIPProxy.getConnectionState() != 2);

        // The count is taken before the broadcast, so only version replies after the reconnect
        // raise it.
        int versions = start.events.all(GetVersionResponseEvent.class).size();
        // A connectivity broadcast, as sent when Wi-Fi returns, should make the service reconnect
        // and ask the version again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> start.events.all(GetVersionResponseEvent.class).size() > versions && ConnectionManager.getConnectionState() == 2);
    }

    @Test
    public void restrictionChangesAreUnlockedAgainWithTheCachedPasswordOrWarnTheUser() throws Exception {
        start = CioffiStart.launch();
        start.events.await(GetSIMStatusResponseEvent.class);
        // This is the baseline count, so get(unlocks) below picks the first unlock that follows
        // the change.
        int unlocks = start.events.all(UnlockRestrictionResponseEvent.class).size();

        // The call restriction is switched on (at the terminal or by an admin): unlocked again
        SetRestrictionSettingsRequest.call on = new SetRestrictionSettingsRequest.call();
        on.enabled = true;
        // Header type 88, version 1; only the call part is given, which is why no messaging alert
        // is expected.
        APIManager.request(new SetRestrictionSettingsRequest(new APIRequest.header(88, 1), null, on, null));
        await(() -> start.events.all(UnlockRestrictionResponseEvent.class).size() > unlocks);
        UnlockRestrictionResponseEvent unlock = start.events.all(UnlockRestrictionResponseEvent.class).get(unlocks);
        // Fails if either the header result or the call result is non-zero.
        assertFalse(unlock.unlockRestrictionResponse.header.result != 0 || unlock.unlockRestrictionResponse.call.result != 0);
        // Only the call restriction changed: nothing is told of messaging
        assertTrue(start.events.all(UserAlertEvent.class).isEmpty());

        // Switched off: the user is told and the cached call password is dropped
        SetRestrictionSettingsRequest.call off = new SetRestrictionSettingsRequest.call();
        // A call part with enabled left unset.
        APIManager.request(new SetRestrictionSettingsRequest(new APIRequest.header(88, 1), null, off, null));
        // clickOK also asserts that the dialog closed, and only then is the dropped password
        // checked.
        clickOK(awaitDialog(start.activity().getString(R.string.restriction_removed_call)));
        assertFalse(prefs.contains(Restriction.CALL_PASSWORD_KEY));

        // The admin password changed while this app holds admin access
        prefs.edit().putString(Restriction.ADMIN_PASSWORD_KEY, "admin123").commit();
        // A notify with header type 198 and no body; it is sent after the admin password is
        // stored, so there is a cached password to drop.
        TerminalStandIn.command("notify {\"header\":{\"type\":198,\"version\":1,\"result\":0}}");
        clickOK(awaitDialog(start.activity().getString(R.string.restriction_changed_admin_password)));
        assertFalse(prefs.contains(Restriction.ADMIN_PASSWORD_KEY));
    }

    @Test
    public void restartedAloneTheServiceAsksTheServiceModeAndRingsForACall() throws Exception {
        // As Android restarts a START_STICKY service: no activity, and nothing else on the bus
        CioffiStart.resetProcessState();
        prefs.edit().putString("API_HOST", "127.0.0.1").commit();
        // The broadcast is sticky, so a receiver the service registers later still gets it at
        // registration.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Flags 0 and start id 1.
        ServiceController<CioffiService> service = Robolectric.buildService(CioffiService.class).create().startCommand(0, 1);
        try {
            await(() -> SIPProxy.getConnectionState() == 2);
            // Rings the app from "2001" through the SDK instance; the full-screen-intent
            // notification shows the call reached the service.
            PortSipSdk.getLastInstance().simulateIncomingCall("2001");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> shadowOf(notifications).getNotification(NotificationHandler.NOTIFICATION_FULLSCREENINTENT_ID) != null);
        } finally {
            // The finally block destroys the service and stops the client even when a wait fails,
            // so no connection is left for the next test.
            service.destroy();
            ConnectionManager.stopClient();
        }
    }
}
