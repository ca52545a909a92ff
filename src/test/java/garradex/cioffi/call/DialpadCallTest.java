package garradex.cioffi.call;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import beam.cioffiapilib.TerminalStandIn;
import garradex.buslogic.events.CallConnectedEvent;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls tab, dialpad page: dial a number and call it through SIPProxy/SIPManager on the PortSIP
 * stand-in; the registration that follows the terminal's voice mode and call restriction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DialpadCallTest {
    /**
     * Launched and registered before each test and stopped after it.
     */
    private CioffiStart start;
    private Application app;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start = launchRegistered();
    }

    /** Starts the app with the microphone allowed and waits until SIP has registered. */
    static CioffiStart launchRegistered() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        // Granted on the application before launch, so the app finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CioffiStart start = CioffiStart.launch();
        // The dashboard shown at start asks the service mode (26): voice, so SIP registers
        start.events.await(SIPConnectionStateEvent.class, e -> e.connectionState == 2);
        // Returned only after state 2, which every test here treats as registered.
        return start;
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void dialWithPrefixCallConnectsTakesKeysMutesRoutesAndHangsUp() throws Exception {
        View dialpad = openDialpad();
        assertEquals(View.VISIBLE, dialpad.findViewById(R.id.rlCallDialPad).getVisibility());
        // The emergency-only hint is hidden while calls are not restricted.
        assertEquals(View.GONE, dialpad.findViewById(R.id.tvEmergencyOnly).getVisibility());

        // Smart dialing: pick +61 from the prefix list
        dialpad.findViewById(R.id.ibSmartDialing).performClick();
        idle();
        // The prefix list opens in an alert dialog. It is laid out by hand so its rows have
        // holders, and row 1 gives +61.
        RecyclerView prefixes = ShadowAlertDialog.getLatestDialog().findViewById(R.id.rvInternationalPrefix);
        layout(prefixes);
        prefixes.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        TextView prefix = dialpad.findViewById(R.id.tvSmartDialingPrefix);
        assertEquals("+61", prefix.getText().toString());

        // Cleared so that only the five keys below are counted.
        ShadowToneGenerator.reset();
        for (int key : new int[]{R.id.llDialpad0, R.id.llDialpad4, R.id.llDialpad1, R.id.llDialpad2, R.id.llDialpad3})
            dialpad.findViewById(key).performClick();
        assertEquals("04123", ((TextView) dialpad.findViewById(R.id.etPhoneNo)).getText().toString());
        assertEquals(5, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_DTMF_0, ShadowToneGenerator.getPlayedTones().get(0).type());

        dialpad.findViewById(R.id.fabCall).performClick();
        // Robolectric records the start instead of running it, so the intent is read back here.
        Intent intent = nextStarted(CallActivity.class);
        // The leading 0 gives way to the prefix
        assertEquals("+614123", intent.getStringExtra("extra_phone_no"));
        assertTrue(intent.getBooleanExtra("extra_is_outgoing_call", false));

        // The call screen is built by hand from the recorded intent so that its lifecycle can be
        // driven and its views checked.
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity screen = call.get();
        // The screen is read only after the connected event and a looper idle.
        start.events.await(CallConnectedEvent.class);
        idle();
        assertEquals("Connected", text(screen, R.id.tvCallState));
        assertEquals("+614123", text(screen, R.id.tvCallName));
        assertTrue(SIPProxy.getCallActiveState());
        // An ongoing-call notification with this fixed id is posted while the call is active.
        assertNotNull(notification(NotificationHandler.NOTIFICATION_ONGOINGCALL_ID));

        ShadowToneGenerator.reset();
        screen.findViewById(R.id.llDialpad5).performClick();
        screen.findViewById(R.id.llDialpadHash).performClick();
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        // The second tone, from the hash key, is expected to be TONE_DTMF_P.
        assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(1).type());

        // Each click toggles mute: after the first, SIPProxy and the toggle button must both show
        // muted, and the second click clears it.
        screen.findViewById(R.id.tbCallMute).performClick();
        assertTrue(SIPProxy.getMicMuteState());
        assertTrue(((android.widget.ToggleButton) screen.findViewById(R.id.tbCallMute)).isChecked());
        screen.findViewById(R.id.tbCallMute).performClick();
        assertFalse(SIPProxy.getMicMuteState());

        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        screen.findViewById(R.id.tbCallSpeaker).performClick();
        // The speaker toggle drives the AudioManager speakerphone flag on and then off.
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.tbCallSpeaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        screen.findViewById(R.id.btnCallHangup).performClick();
        assertEquals("Call ended", text(screen, R.id.tvCallState));
        assertFalse(SIPProxy.getCallActiveState());
        // Hangup ends the call at once and removes the ongoing-call notification.
        assertNull(notification(NotificationHandler.NOTIFICATION_ONGOINGCALL_ID));
        // Two seconds of fake time let the screen's delayed close run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        // Torn down by hand because the controller was built in this test.
        call.pause().stop().destroy();
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        View dialpad = openDialpad();
        dialpad.findViewById(R.id.fabCall).performClick();
        idle();
        // No call is placed for an empty number, and the dialog message gives the reason.
        assertEquals("Invalid phone number", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Intent intent;
        // Drains every recorded start to prove that none was CallActivity.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            assertFalse(CallActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
    }

    @Test
    public void callRestrictionRegistersTheEmergencyUserAndShowsTheHint() throws Exception {
        // user-1 is the account registered before any restriction.
        assertEquals("user-1", SIPProxy.getUser());
        View dialpad = openDialpad();
        // Another phone turns the call restriction on: the terminal tells every client (90)
        TerminalStandIn.command("set restrictions {\"call\":{\"enabled\":true}}");
        TerminalStandIn.command("notify {\"header\":{\"type\":90,\"version\":1,\"result\":0},"
                + "\"admin\":{\"enabled\":false},\"call\":{\"enabled\":true},\"sms\":{\"enabled\":false}}");
        // Waits until SIP has registered again as the emergency user, back at state 2.
        awaitTrue(() -> SIPProxy.isEmergencyUser() && SIPProxy.getConnectionState() == 2);
        awaitTrue(() -> dialpad.findViewById(R.id.tvEmergencyOnly).getVisibility() == View.VISIBLE);

        // An emergency number is dialled as it is, without the smart dialing prefix
        for (int key : new int[]{R.id.llDialpad1, R.id.llDialpad1, R.id.llDialpad2})
            dialpad.findViewById(key).performClick();
        // The prefix view stays empty under call restriction, so 112 is passed on exactly as
        // typed.
        assertEquals("", ((TextView) dialpad.findViewById(R.id.tvSmartDialingPrefix)).getText().toString());
        dialpad.findViewById(R.id.fabCall).performClick();
        assertEquals("112", nextStarted(CallActivity.class).getStringExtra("extra_phone_no"));
    }

    @Test
    public void noVoiceModeNoRegistrationAndNoDialpadThenVoiceRegistersAgain() throws Exception {
        View dialpad = openDialpad();
        // Service mode 1 drops SIP to state 0 and shows the unavailable panel in place of the
        // dialpad.
        TerminalStandIn.command("set service {\"mode\":1}");
        awaitTrue(() -> SIPProxy.getConnectionState() == 0);
        awaitTrue(() -> dialpad.findViewById(R.id.llDialPadUnavailable).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialpad.findViewById(R.id.rlCallDialPad).getVisibility());

        // Mode 0 brings registration back with the normal user-1 account.
        TerminalStandIn.command("set service {\"mode\":0}");
        awaitTrue(() -> SIPProxy.getConnectionState() == 2);
        awaitTrue(() -> dialpad.findViewById(R.id.rlCallDialPad).getVisibility() == View.VISIBLE);
        assertEquals("user-1", SIPProxy.getUser());

        // Calls locked while in standard IP: back in voice mode SIP registers the emergency user
        TerminalStandIn.command("set service {\"mode\":1}");
        awaitTrue(() -> SIPProxy.getConnectionState() == 0);
        TerminalStandIn.command("set restrictions {\"call\":{\"enabled\":true}}");
        TerminalStandIn.command("notify {\"header\":{\"type\":90,\"version\":1,\"result\":0},"
                + "\"admin\":{\"enabled\":false},\"call\":{\"enabled\":true},\"sms\":{\"enabled\":false}}");
        // Waits until CioffiStatus holds the restriction before switching back to mode 0, so the
        // new registration sees it.
        awaitTrue(() -> CioffiStatus.getAccessRestrictionsResponse().call.restricted);
        TerminalStandIn.command("set service {\"mode\":0}");
        awaitTrue(() -> SIPProxy.getConnectionState() == 2);
        assertTrue(SIPProxy.isEmergencyUser());
        // The restricted registration uses this account name.
        assertEquals("emergency-calls-only", SIPProxy.getUser());
    }

    private View openDialpad() {
        Activity activity = start.activity();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<container id>:<position>", so the
        // Calls page and then its dialpad page are found at position 0 of each pager.
        Fragment calls = start.activity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabbar_container + ":0");
        Fragment page = calls.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.callViewPager + ":0");
        assertTrue(page instanceof CallDialpadFragment);
        return page.getView();
    }

    private Intent nextStarted(Class<?> type) {
        Intent intent;
        // Starts that do not match are consumed and lost, so this finds only the next start of the
        // given class.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        // fail throws; the return is there only to satisfy the compiler.
        fail("no " + type.getSimpleName() + " started");
        return null;
    }

    static android.app.Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with that id is posted, which the hangup check relies
        // on.
        return shadowOf(manager).getNotification(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // 720 by 1280 px gives the prefix list room to bind its first rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    static void idle() {
        // Each call advances 500 ms of fake looper time, far more than the 20 ms used in
        // TestOptionsTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms fake time and 20 ms real time, about 10 s of wall time. The
        // condition is checked before each round, so a condition that is already true returns at
        // once.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean())
                return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Reached only when every round found the condition false.
        fail("condition not met");
    }
}
