/*
 * Drives the dashboard tab through its own views and dialogs while TerminalStandIn answers as the
 * terminal. Tests change terminal state with TerminalStandIn.command, click or tap views, confirm
 * dialogs, then wait for the screen to catch up. The static helpers, shared with other dashboard
 * tests, find views inside the tab's fragment and press them. They poll a condition by advancing
 * the main looper 20 ms and sleeping 20 ms per try. ask() sends a request through APIManager and
 * waits for a fresh answer event, so checks read the terminal's state, not only the screen.
 */
package garradex.cioffi.dashboard;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.connection.TCPConnectionState;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.GetCellularNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetManualSAPAStateResponseEvent;
import beam.cioffiapilib.events.GetNetworkSelectionModeResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.GetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.GetRestrictionSettingsResponseEvent;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.ResetModemResponseEvent;
import beam.cioffiapilib.events.UnlockSIMResponseEvent;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard tab (the default tab) run as a user runs it, against the terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardTest {
    private CioffiStart start;

    @Before
    public void launch() throws Exception {
        // The reset before every launch gives each test the terminal's default state.
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        start = launchDashboard();
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void disconnectConnectAndExit() throws Exception {
        click(find(start, R.id.cvDisconnect));
        click(dialogView(R.id.btnOK));
        awaitVisible(start, R.id.cvConnectionTile);
        // Six seconds of looper time pass, and the sleep gives other threads a moment, so a
        // reconnection would have had time to happen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(200);
        assertFalse("stays disconnected", ConnectionManager.isConnected());
        assertEquals(View.GONE, find(start, R.id.customNetworkPanel).getVisibility());

        // Connection events already seen are saved, so the await below accepts only a connected
        // event raised after this click.
        List<APIConnectionStateEvent> before = start.events.all(APIConnectionStateEvent.class);
        click(find(start, R.id.btnConnectAPI));
        start.events.await(APIConnectionStateEvent.class, e -> !before.contains(e)
                && e.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED);
        awaitVisible(start, R.id.customNetworkPanel);
        assertEquals(View.GONE, find(start, R.id.cvConnectionTile).getVisibility());

        click(find(start, R.id.cvDisconnect));
        click(dialogView(R.id.btnOK));
        awaitVisible(start, R.id.cvExit);
        click(find(start, R.id.cvExit));
        // The exit card is expected to finish the activity.
        assertTrue(start.activity().isFinishing());
    }

    @Test
    public void simPinAndPukUnlockFromTheSimCard() throws Exception {
        TerminalStandIn.command("set sim {\"status\":2}");
        awaitText(start, R.id.tvSIMPIN, start.activity().getString(R.string.simpin_status_pin_locked));
        click(find(start, R.id.cvSIMPIN));
        click(dialogView(R.id.btnOK));
        TextInputLayout pin = dialogView(R.id.tiSIMPIN);
        // Pressing OK with the PIN still empty must keep the dialog open and set an error on the
        // field.
        assertNotNull("an empty PIN is refused", pin.getError());
        pin.getEditText().setText("1234");
        click(dialogView(R.id.btnOK));
        // The unlock answer is matched on header result 0 before the card is checked.
        start.events.await(UnlockSIMResponseEvent.class, e -> e.unlockSIMResponse.header.result == 0);
        awaitTrue("SIM card hidden", () -> find(start, R.id.cvSIMPIN).getVisibility() == View.GONE);

        TerminalStandIn.command("set sim {\"status\":3}");
        awaitText(start, R.id.tvSIMPIN, start.activity().getString(R.string.simpin_status_puk_locked));
        click(find(start, R.id.cvSIMPIN));
        ((TextInputLayout) dialogView(R.id.tiSIMPUK)).getEditText().setText("12345678");
        ((TextInputLayout) dialogView(R.id.tiNewSIMPIN)).getEditText().setText("4321");
        click(dialogView(R.id.btnOK));
        awaitTrue("SIM card hidden", () -> find(start, R.id.cvSIMPIN).getVisibility() == View.GONE);
        // The status read back with request 147 must be 4 after the PUK unlock.
        assertEquals(4, ask(147, GetSIMStatusResponseEvent.class, e -> true).getSIMStatusResponse.sim.status.value);
    }

    @Test
    public void networkModeIconSetsTheModeAfterConfirming() throws Exception {
        ImageView cellular = find(start, R.id.ivNetworkSelectionCellular);
        click(cellular);
        click(dialogView(R.id.btnOK));
        awaitTrue("cellular highlighted", () -> sameDrawable(cellular, R.drawable.network_cellular_highlighted));
        // The mode is read back from the terminal with ask(), so the test checks what was sent,
        // not only the highlighted icon.
        assertEquals(1, ask(5, GetNetworkSelectionModeResponseEvent.class, e -> true).getNetworkSelectionModeResponse.network.mode);
    }

    @Test
    public void satelliteServiceSwitchesToStandardIP() throws Exception {
        // A disabled button passes no touch on: standard IP is offered once the services are known
        awaitTrue("voice checked, standard IP offered", () -> ((CompoundButton) find(start, R.id.rbSatelliteServiceVoice)).isChecked()
                && find(start, R.id.rbSatelliteServiceStandardIP).isEnabled());
        tap(find(start, R.id.rbSatelliteServiceStandardIP));
        click(dialogView(R.id.btnOK));
        awaitTrue("standard IP checked", () -> ((CompoundButton) find(start, R.id.rbSatelliteServiceStandardIP)).isChecked());
        // Reading the service mode back with ask() confirms the terminal took the change after the
        // dialog's OK.
        assertEquals(1, ask(26, GetSatelliteServiceModeResponseEvent.class, e -> true).getSatelliteServiceModeResponse.service.mode);
    }

    @Test
    public void broadbandDataTurnsOnAndOff() throws Exception {
        TerminalStandIn.command("set service {\"mode\":1}");
        CompoundButton data = find(start, R.id.swBroadbandData);
        awaitTrue("data toggle enabled", data::isEnabled);
        click(find(start, R.id.llDataPanel));
        click(dialogView(R.id.btnOK));
        awaitTrue("data on", () -> data.isChecked() && data.getVisibility() == View.VISIBLE);
        // The broadband state is read back from the terminal as well as from the switch.
        assertEquals(0, ask(39, GetBroadbandDataStateResponseEvent.class, e -> true).getBroadbandDataStateResponse.broadband.mode);

        click(find(start, R.id.llDataPanel));
        click(dialogView(R.id.btnOK));
        awaitTrue("data off", () -> !data.isChecked() && data.getVisibility() == View.VISIBLE);
    }

    @Test
    public void manualSapaShowsTheRssiBar() throws Exception {
        click(find(start, R.id.llSapaPanel));
        awaitVisible(start, R.id.rlSAPABar);
        assertTrue(ask(53, GetManualSAPAStateResponseEvent.class, e -> true).getManualSAPAStateResponse.sapa.active);

        TerminalStandIn.command("set signal {\"satellite\":{\"rssi\":-90}}");
        awaitText(start, R.id.tvSAPARSSIValue, "-90dBm");
        // The test expects -90 dBm to fill the bar to 50.
        assertEquals(50, ((ProgressBar) find(start, R.id.sapaRSSIProgress)).getProgress());

        CompoundButton sapa = find(start, R.id.swSAPA);
        tap(sapa);
        assertFalse("a tap on the switch turns SAPA off", sapa.isChecked());
        assertFalse(ask(53, GetManualSAPAStateResponseEvent.class, e -> true).getManualSAPAStateResponse.sapa.active);
    }

    @Test
    public void cellularOperatorIsChosenFromTheTerminalsList() throws Exception {
        TerminalStandIn.command("set registration {\"module\":1}");
        awaitVisible(start, R.id.ivNetworkInfoMore);
        click(find(start, R.id.rlNetworkInfo));
        ListView networks = dialogView(R.id.lvCellularNetworks);
        // The test waits for all three networks to appear before choosing one.
        awaitTrue("networks listed", () -> networks.getAdapter().getCount() == 3);
        click(dialogView(R.id.rbCellularNetworkSelectionManual));
        // Row 1 is picked after switching to manual selection; the read-back below expects
        // network[1] to be Optus with status 1 and mode 0.
        networks.performItemClick(networks.getAdapter().getView(1, null, networks), 1, 1);
        click(dialogView(R.id.btnOK));
        awaitTrue("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        awaitText(start, R.id.tvRegistrationStatus, "Optus");
        GetCellularNetworkSelectionModeResponseEvent answer = ask(185, GetCellularNetworkSelectionModeResponseEvent.class, e -> true);
        assertEquals(0, answer.getCellularNetworkSelectionModeResponse.cellularnetworks.mode);
        assertEquals("Optus", answer.getCellularNetworkSelectionModeResponse.cellularnetworks.network[1].name);
        assertEquals(1, answer.getCellularNetworkSelectionModeResponse.cellularnetworks.network[1].status);
    }

    @Test
    public void networkSearchRestartsAfterConfirming() throws Exception {
        TerminalStandIn.command("set registration {\"status\":1,\"value\":\"500\"}");
        awaitVisible(start, R.id.rlRestartNetworkSearch);
        click(find(start, R.id.btnRestartNetworkSearch));
        // This confirmation is an AppCompat AlertDialog, so its positive button is pressed instead
        // of a btnOK view.
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        start.events.await(ResetModemResponseEvent.class, e -> e.resetModemResponse.header.result == 0);
    }

    @Test
    public void dataUsagePanelShowsTheTerminalsCounters() throws Exception {
        // Each counter is awaited until the shown text matches exactly, including the two decimals
        // and the units.
        awaitText(start, R.id.tvSatelliteStandardData, "1.50 MB");
        awaitText(start, R.id.tvCellularData, "3.00 MB");
        awaitText(start, R.id.tvSatelliteStreamingData, "2min");
    }

    @Test
    public void systemAlertsListTheFailedRuntimeTest() throws Exception {
        TerminalStandIn.command("set runtimeresult {\"GNSSFeed\":1}");
        // One failed runtime result makes the alert count 1; the opened list then shows the GNSS
        // row and hides the Wi-Fi row.
        awaitText(start, R.id.tvSystemAlertsCount, "1");
        click(find(start, R.id.cvSystemAlerts));
        awaitTrue("GNSS feed alert listed", () -> {
            View alert = find(start, R.id.llGNSSFeed);
            return alert != null && alert.getVisibility() == View.VISIBLE && find(start, R.id.llWifi).getVisibility() == View.GONE;
        });
    }

    // ---- helpers, also used by the other dashboard tests ----

    /** Starts the app on its dashboard. */
    static CioffiStart launchDashboard() throws Exception {
        CioffiStart start = CioffiStart.launch();
        // Waiting for the disconnect card and then the restriction settings answer means each test
        // starts only after both have arrived.
        awaitVisible(start, R.id.cvDisconnect);
        start.events.await(GetRestrictionSettingsResponseEvent.class);
        idle();
        return start;
    }

    /** The view of the dashboard tab's container, where the dashboard and its sub-screens are. */
    static View dashboard(CioffiStart start) {
        // The tag is the one FragmentPagerAdapter gives the fragment with item id 2 in the
        // tabbar_container pager; it is null until that fragment exists.
        Fragment tab = start.activity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabbar_container + ":2");
        return tab == null ? null : tab.getView();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(CioffiStart start, int id) {
        View dashboard = dashboard(start);
        // Returns null rather than failing when the tab has no view, so the polling helpers can
        // try again.
        return dashboard == null ? null : (T) dashboard.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T dialogView(int id) {
        // This is the most recently created dialog, so a test must open the dialog it wants just
        // before asking for its views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        T view = (T) dialog.findViewById(id);
        assertNotNull("view in the dialog", view);
        return view;
    }

    static void click(View view) {
        // Fails at once on a hidden view, then idles up to 50 times, about one second of looper
        // time, until the view is laid out, and then clicks it.
        assertTrue(view + " is shown", view.isShown());
        for (int i = 0; i < 50 && !view.isLaidOut(); i++)
            idle();
        view.performClick();
        idle();
    }

    /** A finger tap, for views that act on their touch listener. */
    static void tap(View view) {
        assertTrue(view + " is shown", view.isShown());
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at point (1, 1) inside the view make one short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 20 ms of looper time; the await helpers
        // call it once per try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void awaitTrue(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 400 tries, each 20 ms of looper time plus a 20 ms sleep, so about eight seconds
        // pass before fail().
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean())
                return;
            idle();
            Thread.sleep(20);
        }
        fail("expected: " + what);
    }

    static void awaitVisible(CioffiStart start, int id) throws InterruptedException {
        awaitTrue(start.activity().getResources().getResourceEntryName(id) + " visible", () -> {
            View view = find(start, id);
            return view != null && view.isShown();
        });
    }

    static void awaitText(CioffiStart start, int id, String text) throws InterruptedException {
        // This is the same 400-try poll as awaitTrue, but the failure message names the view, the
        // expected text and what is shown instead.
        for (int i = 0; i < 400; i++) {
            TextView view = find(start, id);
            if (view != null && view.isShown() && view.getText().toString().equals(text))
                return;
            idle();
            Thread.sleep(20);
        }
        TextView view = find(start, id);
        fail(start.activity().getResources().getResourceEntryName(id) + " shows " + text + ", not "
                + (view == null ? "(no view)" : "\"" + view.getText() + "\" shown " + view.isShown()));
    }

    static boolean sameDrawable(ImageView view, int drawable) {
        // Drawables are compared through getConstantState() because each load yields a new
        // Drawable object; a view with no drawable never matches.
        return view.getDrawable() != null && view.getDrawable().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    /** Asks the terminal through the app's own APIManager and waits for the answer. */
    <T> T ask(int request, Class<T> answer, Predicate<T> match) throws InterruptedException {
        return ask(start, request, answer, match);
    }

    static <T> T ask(CioffiStart start, int request, Class<T> answer, Predicate<T> match) throws InterruptedException {
        // Answers received before the request are recorded so that an older event of the same
        // class cannot be returned as this answer.
        List<T> before = start.events.all(answer);
        APIManager.request(new APIRequest(new APIRequest.header(request, 1)));
        return start.events.await(answer, e -> !before.contains(e) && match.test(e));
    }
}
