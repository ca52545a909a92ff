/*
 * Shows a bundled HTML help page in a WebView, optionally starting at an anchor read once from
 * HelpUtils.helpAnchor. While started it handles two EventBus events: back presses first step back
 * through the WebView history and then post a transaction to the parent settings screen, and
 * scroll events jump to the top or bottom of the page.
 */
package garradex.cioffi.settings;

import garradex.cioffi.settings.enums.SettingsTransaction;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.HelpScrollEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.HelpUtils;
import garradex.cioffi.R;

public class SettingsHelpFragment extends Fragment {
    //region Members
    private static final String TAG = SettingsHelpFragment.class.getSimpleName();

    /**
     * Created in onCreateView and released in onDestroy.
     */
    private WebView wbHelp;
    //endregion


    //region Helper functions
    public SettingsHelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings_help, container, false);

        wbHelp = v.findViewById(R.id.wbHelp);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        wbHelp.getSettings().setBuiltInZoomControls(true);
        wbHelp.getSettings().setDisplayZoomControls(false);
        wbHelp.loadUrl("file:///android_asset/" + getString(R.string.help_file_name) + (HelpUtils.helpAnchor == null ? "" : HelpUtils.helpAnchor));
        // The anchor is consumed once, so the next opening starts at the top unless the anchor is
        // set again.
        HelpUtils.helpAnchor = "";

        return v;
    }

    @Override
    public void onDestroy() {
        // The check covers a fragment destroyed before its view was ever created.
        if (wbHelp != null) {
            wbHelp.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Registration lasts only between onStart and onStop, so back and scroll events are
        // ignored while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    private void onBackPressed() {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "onBackPressed()");
        // When the fragment is not visible, the back press is left to the visible fragment.
        boolean visible = (getUserVisibleHint() && isVisible());
        if (visible) {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "isVisible");
            // Going back inside the page history takes priority over leaving the help screen.
            if (wbHelp != null) {
                LogManager.getInstance().log(Log.VERBOSE, TAG, "wbHelp is available");
                if (wbHelp.canGoBack()) {
                    LogManager.getInstance().log(Log.VERBOSE, TAG, "going back");
                    wbHelp.goBack();
                    return;
                } else {
                    LogManager.getInstance().log(Log.VERBOSE, TAG, "can't go back");
                }
            }
        } else {
            return;
        }
        // Reached when the WebView has no history left.
        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
    }

    //endregion

    //region EventBus

    @Subscribe
    public void onSettingsBackPressedEvent(final SettingsBackPressedEvent settingsBackPressedEvent) {
        // WebView methods must be called on the UI thread, so the handler hops there before
        // touching wbHelp.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }    //endregion

    @Subscribe
    public void onHelpScrollEvent(final HelpScrollEvent helpScrollEvent) {
        // This handler checks for a detached fragment before posting, unlike the back handler.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // FOCUS_DOWN scrolls to the content height, reaching the bottom; any other
                    // direction scrolls to the top.
                    if (helpScrollEvent.direction == View.FOCUS_DOWN) {
                        wbHelp.scrollTo(0, wbHelp.getContentHeight());
                    } else {
                        wbHelp.scrollTo(0, 0);
                    }
                }
            });
        }
    }
}
