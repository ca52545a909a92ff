/*
 * Lets the user pick a smart-dialing international prefix from a list dialog and stores the chosen
 * row index. The index lives in prefixPosition. onResume loads it from the CIOFFI_PREFS store, and
 * the SmartDialingOptionDialog reports picks through updatePrefixValue. The Done action saves it,
 * broadcasts a SmartDialingPrefixChangedEvent and returns to the parent settings screen. Back
 * presses arrive either from the activity's listener list or as a SettingsBackPressedEvent on the
 * EventBus; both are registered in onStart and removed in onStop.
 */
package garradex.cioffi.settings;

import garradex.cioffi.settings.enums.SettingsTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.Preferences;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.SmartDialingDialogEvent;
import garradex.buslogic.events.SmartDialingPrefixChangedEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class SettingsSmartDialingFragment extends Fragment implements BackPressedListener, SmartDialingOptionDialog.SmartDialingListener {
    private static final String TAG = SettingsSmartDialingFragment.class.getSimpleName();

    private MenuItem menuActionDone;

    private SharedPreferences prefs;

    private SmartDialingOptionDialog smartDialingOptionDialog;

    private TextView tvInternationalCountryName;
    private TextView tvInternationalPrefixValue;

    /**
     * Index into the dialog's parallel prefix and country arrays. The same value is persisted and
     * sent in SmartDialingPrefixChangedEvent.
     */
    private int prefixPosition;

    /**
     * Set only by updatePrefixValue. When true, a back press asks before discarding. The reset in
     * onSmartDialingDialogEvent leaves it unchanged.
     */
    private boolean settingsModified;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_smartdialing, container, false);

        setHasOptionsMenu(true);

        // Built here, before onResume calls updateDisplay, because updateDisplay reads its labels
        // from this dialog's arrays and does nothing while it is null.
        smartDialingOptionDialog = new SmartDialingOptionDialog(getContext(), this);

        prefs = getContext().getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);

        LinearLayout llSmartDialing = root.findViewById(R.id.llSmartDialing);

        tvInternationalPrefixValue = root.findViewById(R.id.tvInternationalPrefixValue);
        tvInternationalCountryName = root.findViewById(R.id.tvInternationalCountryName);

        llSmartDialing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Passes the current index so the list opens scrolled to the selected row.
                 smartDialingOptionDialog.showInternationalPrefixSelection(getActivity(), prefixPosition);
            }
        });

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first removes items left by the host or other fragments, so only this screen's
        // settings menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);

        // Done uses a custom action view, and clicks on it are forwarded to onOptionsItemSelected
        // by hand.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Done saves and broadcasts whether or not anything changed, then posts the event that
        // returns to the parent settings screen.
        if (id == R.id.action_done) {
            Preferences.saveInt(prefs, "prefs_smartdialingprefix_key", prefixPosition);
            EventBus.getDefault().post(new SmartDialingPrefixChangedEvent(prefixPosition));
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // prefs is only set in onCreateView. Each resume reloads the stored index, so an unsaved
        // pick is replaced by the saved value.
        if (prefs != null) {
            prefixPosition = Preferences.getInt(prefs, "prefs_smartdialingprefix_key");
            updateDisplay();
        }
    }

    @Override
    public void onDestroy() {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onDestroy");

        if (smartDialingOptionDialog != null) {
            // Closes any open list so its window does not outlive the fragment.
            smartDialingOptionDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        ((CioffiActivity) getActivity()).addBackPressedListener(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering first stops bus callbacks from reaching a stopped fragment.
        EventBus.getDefault().unregister(this);

        ((CioffiActivity) getActivity()).removeBackPressedListener(this);

        if (smartDialingOptionDialog != null) {
            smartDialingOptionDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void updatePrefixValue(int position) {
        prefixPosition = position;
        settingsModified = true;
        updateDisplay();
    }

    private void updateDisplay() {
        if ((tvInternationalPrefixValue != null) && (smartDialingOptionDialog != null)) {
            String value = smartDialingOptionDialog.getPrefix(prefixPosition);

            tvInternationalPrefixValue.setText(value);
            tvInternationalCountryName.setText(smartDialingOptionDialog.getCountryName(prefixPosition));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only the visible fragment acts. Returning true marks the press as consumed, and false
        // leaves it to the caller.
        if ((getUserVisibleHint() && (isVisible()))) {
            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

                // The Runnable given to the discard dialog posts the same return-to-parent event
                // as the unmodified path.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }

            return true;
        }

        return false;
    }

    @Subscribe
    public void onSettingsBackPressedEvent(SettingsBackPressedEvent event) {
        // EventBus delivers on the posting thread by default, so the call is moved to the UI
        // thread before it touches views or dialogs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onSmartDialingDialogEvent(SmartDialingDialogEvent event) {
        if (getActivity() != null) {
            // Action 0 reopens the list at the current index. Action 4 closes it, sets the index
            // to 1 and refreshes the labels without saving or marking the screen modified. Any
            // other action is ignored.
            switch (event.action) {
                case 0:
                    smartDialingOptionDialog.showInternationalPrefixSelection(getActivity(), prefixPosition);
                    break;
                case 4:
                    smartDialingOptionDialog.dismiss();

                    prefixPosition = 1;
                    updateDisplay();
                    break;
            }
        }
    }
}
