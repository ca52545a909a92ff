/*
 * Launches the app through CioffiStart before each test and stops it after. The test waits until
 * the status bar shows the terminal's battery and network values, then selects every tab in turn,
 * checks that the tab's fragment is resumed, and draws the whole window into a PNG file. TABS and
 * SCREENS are matched by index with the tab bar's positions, so their order must follow the tabs'
 * order.
 */
package garradex.cioffi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import garradex.cioffi.call.CallContainerFragment;
import garradex.cioffi.contacts.ContactsContainerFragment;
import garradex.cioffi.dashboard.DashboardContainerFragment;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.settings.SettingsContainerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launcher intent, service, connection to the terminal stand-in. It also writes a
 * PNG of each tab's screen to target/screens, so a person can look at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CioffiStartTest {
    /**
     * Gives the PNG file names and the assertion messages; entry i names tab i, whose screen class
     * is SCREENS[i].
     */
    private static final String[] TABS = {"calls", "messaging", "dashboard", "contacts", "settings"};
    private static final Class<?>[] SCREENS = {CallContainerFragment.class, MessagingContainerFragment.class,
            DashboardContainerFragment.class, ContactsContainerFragment.class, SettingsContainerFragment.class};

    /**
     * Launched fresh for each test and stopped after it.
     */
    private CioffiStart start;

    @Before
    public void launch() throws Exception {
        start = CioffiStart.launch();
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void appConnectsShowsTheTerminalAndOpensEachTab() throws Exception {
        CioffiActivity activity = start.activity();
        // Matched with contains, so a shown "80%" passes too; both waits confirm the connection
        // has delivered data before the tabs are walked.
        awaitText(activity.findViewById(R.id.tvStatusBatteryPercent), "80");
        awaitText(activity.findViewById(R.id.tvRegistrationStatus), activity.getString(R.string.network_provider_garradex));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The result of mkdirs is not checked, so a directory left by an earlier run is fine.
        new File("target/screens").mkdirs();
        for (int i = 0; i < TABS.length; i++) {
            tabs.getTabAt(i).select();
            // One second of looper time lets the tab switch and the fragment's resume run before
            // the lookup.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The tag is built from the container id and the tab index; for i = 2 it is
            // "android:switcher:" + container id + ":2".
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabbar_container + ":" + i);
            // isInstance is false on null, so a missing fragment fails here too; the message names
            // the failing tab.
            assertTrue(TABS[i], SCREENS[i].isInstance(screen) && screen.isResumed());
            screenshot(activity.getWindow().getDecorView(), new File("target/screens", i + "-" + TABS[i] + ".png"));
        }
    }

    private static void awaitText(TextView view, String expected) throws InterruptedException {
        // Each round advances the main looper by 20 ms and also sleeps 20 ms of real time, so work
        // on other threads can finish; 500 rounds allow about ten seconds.
        for (int i = 0; i < 500; i++) {
            if (view.getText().toString().contains(expected))
                return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("expected \"" + expected + "\", shown \"" + view.getText() + "\"");
    }

    /** The host draws no frames here, so the screens' open animations are ended before drawing. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                endAnimations(((android.view.ViewGroup) view).getChildAt(i));
    }

    private static void screenshot(View view, File file) throws Exception {
        // The size comes from the decor view's laid-out size; createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Ended after the bitmap is made but before draw, so the picture shows each view's end
        // state.
        endAnimations(view);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when writing fails; for PNG the quality value is ignored.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        assertEquals(true, file.length() > 0);
    }
}
