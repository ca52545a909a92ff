package garradex.cioffi.settings;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.events.GetLogResponseEvent;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the settings tab: rows, the toolbar's Done and back, and GETs to the terminal. */
class SettingsUi {
    final CioffiStart start;

    private SettingsUi(CioffiStart start) {
        this.start = start;
    }

    /**
     * Starts the app and opens the settings tab on its home screen. The container keeps its last screen in a static
     * field, which in a test JVM outlives the app of the test before; a new process starts at 0.
     */
    static SettingsUi launch() throws Exception {
        SettingsContainerFragment.setCurrentFragment(0);
        SettingsUi ui = new SettingsUi(CioffiStart.launch());
        TabLayout tabs = ui.activity().findViewById(R.id.tabs);
        tabs.getTabAt(4).select();
        ui.await(SettingsFragment.class);
        return ui;
    }

    CioffiActivity activity() {
        return start.activity();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean())
                return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    Fragment screen() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.flSettingsDetail);
    }

    /** Waits until the settings tab shows a resumed screen of the type. */
    <F extends Fragment> F await(Class<F> type) throws InterruptedException {
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen()) && screen().isResumed() && screen().getView() != null);
        idle();
        return type.cast(screen());
    }

    /** Clicks a view of the current screen (by id), as the user taps it. */
    void click(int id) throws InterruptedException {
        View view = screen().getView().findViewById(id);
        if (view == null)
            fail("no view " + activity().getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    /** Taps a row and waits for the screen it opens. */
    <F extends Fragment> F open(int rowId, Class<F> type) throws InterruptedException {
        click(rowId);
        return await(type);
    }

    /** Taps a row and waits for the screen it opens and for the terminal's answer it asks for. */
    <F extends Fragment> F open(int rowId, Class<F> type, Class<?> loaded) throws InterruptedException {
        int before = start.events.all(loaded).size();
        click(rowId);
        start.events.await(loaded, e -> start.events.all(loaded).size() > before);
        return await(type);
    }

    <V extends View> V view(int id) {
        return screen().getView().findViewById(id);
    }

    Toolbar toolbar() {
        return activity().findViewById(R.id.settingsToolbar);
    }

    /** The toolbar's Done action. */
    void done() throws InterruptedException {
        toolbar().getMenu().findItem(R.id.action_done).getActionView().performClick();
        idle();
    }

    /** The toolbar's back arrow. */
    void back() throws InterruptedException {
        findNavButton().performClick();
        idle();
    }

    private View findNavButton() {
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            View child = toolbar().getChildAt(i);
            if (child instanceof android.widget.ImageButton)
                return child;
        }
        fail("no navigation button");
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest (custom-view) dialog by its id. */
    static void clickInDialog(int id) throws InterruptedException {
        Dialog dialog = latestDialog();
        if (dialog == null || !dialog.isShowing())
            fail("no dialog showing");
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Sends the GET the app sends and returns the terminal's answer, newer than any before. */
    <T> T get(int type, Class<T> event) throws InterruptedException {
        int before = start.events.all(event).size();
        APIManager.request(new APIRequest(new APIRequest.header(type, 1)));
        start.events.await(event, e -> start.events.all(event).size() > before);
        java.util.List<T> all = start.events.all(event);
        return all.get(all.size() - 1);
    }

    /** The terminal's log, as the app downloads it (its GET 193 gives the address). */
    String terminalLog() {
        try {
            String path = get(193, GetLogResponseEvent.class).getLogResponse.log.path;
            try (InputStream in = new URL(path.replace("logs.tar", "terminal.log")).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
