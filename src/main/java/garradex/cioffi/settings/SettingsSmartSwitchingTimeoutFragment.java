/*
 * Edits the smart-switching timeout through the API. onStart registers for bus events and, unless
 * there are unsaved edits, requests the current value; the Get response fills the text field on
 * the UI thread. On Done, the text is validated as a whole number from 120 to 600 and sent in a
 * Set request, and the Done item is swapped for a progress item. The Set response either returns
 * to the parent settings screen or restores Done and shows an error. Back navigation reaches this
 * screen only as a SettingsBackPressedEvent.
 */
package garradex.cioffi.settings;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.SetSmartSwitchingTimeoutSettingRequest;
import beam.cioffiapilib.events.GetSmartSwitchingTimeoutSettingsResponseEvent;
import beam.cioffiapilib.events.SetSmartSwitchingTimeoutSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.StringUtils;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class SettingsSmartSwitchingTimeoutFragment extends Fragment {
    private static final String TAG = SettingsSmartSwitchingTimeoutFragment.class.getSimpleName();

    private TextInputEditText etTimeout;
    private TextInputLayout tiTimeout;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /**
     * Latest timeout text, taken from the server value or the user's typing. Done parses it as an
     * int and sends it.
     */
    private String timeout;

    /**
     * Becomes true once typed text differs from timeout. It decides whether onStart refetches and
     * whether Done sends a request.
     */
    private boolean settingsModified;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_smartswitchingtimeout, container, false);

        setHasOptionsMenu(true);

        tiTimeout = root.findViewById(R.id.tiTimeout);
        etTimeout = root.findViewById(R.id.etTimeout);

        if (etTimeout != null) {
            // updateTimeout's setText also fires these callbacks, but it assigns timeout first, so
            // the equality checks keep a server value from counting as a user edit.
            etTimeout.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only raises the flag. afterTextChanged repeats the check and also copies the
                    // text into timeout.
                    if (!s.toString().equals(timeout)) {
                        settingsModified = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (!s.toString().equals(timeout)) {
                            settingsModified = true;
                            timeout = s.toString();
                        }
                    }

                    // Any edit clears an earlier validation error.
                    tiTimeout.setError(null);
                }
            });
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Done has a custom action view, and its clicks are forwarded to onOptionsItemSelected by
        // hand.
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

        if (id == R.id.action_done) {
            // With no changes, Done just leaves. With changes, the screen stays until the Set
            // response arrives. A failed validation leaves the error on tiTimeout and sends
            // nothing.
            if (settingsModified) {
                if (validateSettings()) {
                    APIManager.request(new SetSmartSwitchingTimeoutSettingRequest(new APIRequest.header(API.SETSMARTSWITCHINGTIMEOUT_REQUEST, 1),
                            Integer.parseInt(timeout)));

                    showProgress(true);
                }
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when there is no text field. Text that does not match StringUtils.NUMERIC is
     * rejected before parsing. Otherwise the range is inclusive: 90 and 601 fail, while 120 and
     * 600 pass.
     */
    private boolean validateSettings() {
        boolean isValid = true;
        if (etTimeout != null) {
            if (!StringUtils.NUMERIC.matcher(etTimeout.getText()).matches()) {
                tiTimeout.setError(getText(R.string.settings_error_invalid_timeout));
                isValid = false;
            } else {
                int timeout = Integer.parseInt(etTimeout.getText().toString());

                if ((timeout < 120) || (timeout > 600)) {
                    tiTimeout.setError(getText(R.string.settings_error_invalid_timeout));
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    private void showProgress(boolean isInProgress) {
        // Both items come from onCreateOptionsMenu. Before the menu exists, this does nothing.
        if (menuActionProgress != null) {
            if (isInProgress) {
                menuActionDone.setVisible(false);
                menuActionProgress.setVisible(true);
            } else {
                menuActionDone.setVisible(true);
                menuActionProgress.setVisible(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // Skipping the fetch while modified keeps a restart from overwriting the user's unsaved
        // text with the server value.
        if (!settingsModified)
            APIManager.request(new APIRequest(new APIRequest.header(API.GETSMARTSWITCHINGTIMEOUT_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    private void updateTimeout(int timeoutValue) {
        // Setting the field before setText makes the TextWatcher see equal strings, so
        // settingsModified keeps its value.
        timeout = String.valueOf(timeoutValue);
        etTimeout.setText(timeout);
    }

    private void onBackPressed() {
        // This is not registered with the activity. It runs only from
        // onToolbarNavBackPressedEvent. Unlike the smart-dialing screen, it returns nothing.
        if ((getUserVisibleHint() && (isVisible()))) {
            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event) {
        Activity activity = getActivity();

        // getActivity is null once the fragment is detached, and events arriving then are dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

    @Subscribe
    public void onGetSmartSwitchingTimeoutSettingsResponseEvent(GetSmartSwitchingTimeoutSettingsResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received GetSmartSwitchingTimeoutSettingsResponseEvent: " + event.getSmartSwitchingTimeoutSettingsResponse.toString());

        Activity activity = getActivity();

        if (activity != null) {
            // Bus delivery may be off the main thread, so the text field is updated on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTimeout(event.getSmartSwitchingTimeoutSettingsResponse.smartswitch.timeout);
                }
            });
        }
    }

    @Subscribe
    public void onSetSmartSwitchingTimeoutSettingResponseEvent(SetSmartSwitchingTimeoutSettingResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received SetSmartSwitchingTimeoutSettingResponseEvent: " + event.setSmartSwitchingTimeoutSettingsResponse.toString());

        // On success, the progress reset is queued on the UI thread and the return event is posted
        // right away from the delivering thread. On failure the screen stays, Done comes back, the
        // user's text is kept for another try, and a general error dialog is shown.
        if (event.setSmartSwitchingTimeoutSettingsResponse.header.result == APIResult.SUCCESS) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                });
            }

            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
        } else {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                    }
                });
            }
        }
    }
}
