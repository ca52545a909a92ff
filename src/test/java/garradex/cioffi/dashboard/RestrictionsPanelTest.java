/*
 * Robolectric tests for the dashboard's restrictions panel with call, sms and admin restrictions
 * turned on in TerminalStandIn before the app starts. launch waits until the call and messaging
 * radio buttons both show locked. The tests tap a radio button, answer the dialog it opens with
 * enterPassword or its positive button, and wait for the radio's checked state. Two of the tests
 * then read the final state back from TerminalStandIn through ask.
 */
package garradex.cioffi.dashboard;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetCallLogsResponseEvent;
import beam.cioffiapilib.events.GetDataServiceResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;

import static garradex.cioffi.dashboard.DashboardTest.ask;
import static garradex.cioffi.dashboard.DashboardTest.awaitTrue;
import static garradex.cioffi.dashboard.DashboardTest.awaitVisible;
import static garradex.cioffi.dashboard.DashboardTest.click;
import static garradex.cioffi.dashboard.DashboardTest.find;
import static garradex.cioffi.dashboard.DashboardTest.tap;
import static garradex.cioffi.messaging.ConversationListTest.findEditText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The dashboard's restrictions panel, with the terminal's call, messaging and admin restrictions
 * turned on (passwords as in the stand-in's README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RestrictionsPanelTest {
    private CioffiStart start;

    @Before
    public void launch() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        // Set before launch, so the panel's first read of the restrictions finds all three
        // enabled.
        TerminalStandIn.command("set restrictions {\"call\":{\"enabled\":true},\"sms\":{\"enabled\":true},\"admin\":{\"enabled\":true}}");
        start = DashboardTest.launchDashboard();
        awaitVisible(start, R.id.llCallService);
        // Both locked radios must be checked before a test starts tapping, or a tap could land
        // before the panel reflects the terminal.
        awaitTrue("call locked", () -> checked(R.id.rbCallServiceLocked) && checked(R.id.rbMessagingServiceLocked));
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void callAndMessagingUnlockWithTheirPasswordsAndLockAgain() throws Exception {
        // the call log comes at every start, also with calls locked, and no error pops up
        start.events.await(GetCallLogsResponseEvent.class);
        // No APIErrorEvent may have been recorded by the time the call log arrives, even with
        // calls locked.
        assertTrue(start.events.all(APIErrorEvent.class).isEmpty());
        tap(find(start, R.id.rbCallServiceUnlocked));
        enterPassword("calls123");
        // Success needs both the checked radio and the dialog closed.
        // wrongPasswordIsRefusedAndAskedAgain shows that the dialog stays open on refusal.
        awaitTrue("call unlocked", () -> checked(R.id.rbCallServiceUnlocked) && !ShadowDialog.getLatestDialog().isShowing());

        tap(find(start, R.id.rbMessagingServiceUnlocked));
        enterPassword("texts123");
        awaitTrue("messaging unlocked", () -> checked(R.id.rbMessagingServiceUnlocked) && !ShadowDialog.getLatestDialog().isShowing());

        tap(find(start, R.id.rbCallServiceLocked));
        // Locking again types no password; the dialog is only confirmed with its positive button.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        awaitTrue("call locked again", () -> checked(R.id.rbCallServiceLocked));

        // ask is given the number 8, the response class and a filter that accepts any event. The
        // response must show calls restricted again and sms still open.
        GetAccessRestrictionsResponseEvent access = ask(start, 8, GetAccessRestrictionsResponseEvent.class, e -> true);
        assertTrue(access.getAccessRestrictionsResponse.call.restricted);
        assertFalse(access.getAccessRestrictionsResponse.sms.restricted);
    }

    @Test
    public void wrongPasswordIsRefusedAndAskedAgain() throws Exception {
        tap(find(start, R.id.rbMessagingServiceUnlocked));
        EditText password = enterPassword("wrong");
        // Waits for the unlock response whose sms result is 4, the result this test expects for
        // the wrong password.
        start.events.await(UnlockRestrictionResponseEvent.class, e -> e.unlockRestrictionResponse.sms.result == 4);
        // An error on the field together with the field enabled again means the dialog is ready
        // for another try.
        awaitTrue("error shown", () -> password.getError() != null && password.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The radio must stay on locked after the refusal.
        assertTrue(checked(R.id.rbMessagingServiceLocked));
    }

    @Test
    public void dataServicesChangeWithTheAdminPassword() throws Exception {
        tap(find(start, R.id.rbCellularDataServiceDisabled));
        // Data service changes are confirmed with the admin password.
        enterPassword("admin123");
        awaitTrue("cellular data disabled", () -> checked(R.id.rbCellularDataServiceDisabled));

        tap(find(start, R.id.rbSatelliteDataServiceDisabled));
        // The second change types no password and only confirms the dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        awaitTrue("satellite data disabled", () -> checked(R.id.rbSatelliteDataServiceDisabled));

        // ask is given the number 156 and the data-service response class. Both services must read
        // 0 after being disabled.
        GetDataServiceResponseEvent service = ask(start, 156, GetDataServiceResponseEvent.class, e -> true);
        assertEquals(0, service.getDataServiceResponse.cellular.dataservice);
        assertEquals(0, service.getDataServiceResponse.satellite.dataservice);
    }

    private boolean checked(int id) {
        CompoundButton button = find(start, id);
        return button.isChecked();
    }

    /** Types into the open password dialog and presses its OK button. */
    private static EditText enterPassword(String text) {
        // getLatestDialog is the last dialog created, so the showing check fails if it is an
        // earlier one that has already closed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("password dialog showing", dialog.isShowing());
        // The first EditText found in the dialog's view tree is taken as the password field.
        EditText password = findEditText(dialog.getWindow().getDecorView());
        assertNotNull(password);
        password.setText(text);
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
        return password;
    }
}
