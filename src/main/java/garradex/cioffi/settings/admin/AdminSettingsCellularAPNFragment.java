/*
 * Shows and edits the cellular APN settings (automatic flag, APN, username, password) on an admin
 * settings screen, talking to the device through APIManager requests and EventBus replies. On
 * start it subscribes to the bus and, unless there are unsaved edits, asks for the current
 * settings. The reply is moved to the UI thread and fills both the read-only text views and the
 * edit fields. Edits in the fields, the switch or its row set settingsModified, and that flag
 * decides two things: whether Done sends a set request or just posts a transaction back to the
 * admin settings, and whether Back asks to discard. Network registration events decide whether the
 * options are shown at all, and all subscriptions are active only between onStart and onStop.
 */
package garradex.cioffi.settings.admin;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetAPNSettingResponse;
import beam.cioffiapilib.api.SetAPNSettingsRequest;
import beam.cioffiapilib.events.GetCellularAPNSettingResponseEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.SetCellularAPNSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsCellularAPNFragment extends Fragment {
    private static final String TAG = AdminSettingsCellularAPNFragment.class.getSimpleName();

    private TextView tvNoCellularConnection;
    private SwitchCompat swAPNAuto;
    private LinearLayout llAPNOptions;
    private TextView tvAPNValue;
    private TextView tvUsernameValue;
    private TextView tvPasswordValue;

    private EditText etAPN;
    private EditText etUsername;
    private EditText etPassword;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /**
     * Set by any differing edit, switch change or row tap, and never cleared in this class. It
     * gates the set request, the discard prompt and the refetch in onStart.
     */
    private boolean settingsModified;
    private boolean auto;
    /**
     * These fields mirror the last known value of each setting and start as empty strings, so the
     * watchers' equals calls work before any reply arrives.
     */
    private String apn = "";
    private String username = "";
    private String password = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_admin_cellular_apn, container, false);

        setHasOptionsMenu(true);

        tvNoCellularConnection = view.findViewById(R.id.tvNoCellularConnection);
        tvAPNValue = view.findViewById(R.id.tvAPNValue);
        tvUsernameValue = view.findViewById(R.id.tvUsernameValue);
        tvPasswordValue = view.findViewById(R.id.tvPasswordValue);

        etAPN = view.findViewById(R.id.etAPN);
        etUsername = view.findViewById(R.id.etUsername);
        etPassword = view.findViewById(R.id.etPassword);

        // Each watcher compares the new text with the stored field and then copies the text into
        // that field. Text set in code that equals the stored value therefore does not count as an
        // edit. For example, with apn "internet", setText("internet") leaves settingsModified
        // unchanged. By the time afterTextChanged runs, onTextChanged has normally stored the same
        // text, so the second check only matters if the text differs between the two callbacks.
        etAPN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!apn.equals(s.toString())) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onTextChanged APN: " + apn + ", charSeq: " + s);
                    settingsModified = true;
                }
                apn = etAPN.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!apn.equals(s.toString())) {
                    settingsModified = true;
                }
                apn = etAPN.getText().toString();
            }
        });

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!username.equals(s.toString())) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onTextChanged username: " + username + ", charSeq: " + s);
                    settingsModified = true;
                }
                username = etUsername.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!username.equals(s.toString())) {
                    settingsModified = true;
                }
                username = etUsername.getText().toString();
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!password.equals(s.toString())) {
                    settingsModified = true;
                }
                password = etPassword.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!password.equals(s.toString())) {
                    settingsModified = true;
                }
                password = etPassword.getText().toString();
            }
        });

        llAPNOptions = view.findViewById(R.id.llAPNOptions);

        swAPNAuto = view.findViewById(R.id.swAPNAuto);
        // The switch marks the screen modified only when the new state differs from auto. Turning
        // automatic off shows the edit fields, and turning it on shows the read-only values.
        swAPNAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (auto != isChecked) {
                    settingsModified = true;
                }
                auto = isChecked;
                showEditMode(!isChecked);
            }
        });

        // Tapping anywhere on the row toggles the switch. It sets the flag unconditionally, and
        // the switch listener above then runs as well.
        RelativeLayout rlAPNAuto = view.findViewById(R.id.rlAPNAuto);
        rlAPNAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsModified = true;
                swAPNAuto.setChecked(!swAPNAuto.isChecked());
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items already in the menu, so only the items from
        // menu_settings remain.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // The Done item uses a custom action view, so clicks on it are routed through
        // onOptionsItemSelected by hand.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // With edits, the request sends all four current values, not only the changed
                // ones. Progress stays visible until onSetAPNSettingResponseEvent hides it.
                // Without edits, Done navigates straight back to the admin settings.
                if (settingsModified) {
                    SetAPNSettingsRequest apiRequest = new SetAPNSettingsRequest(new APIRequest.header(API.SETCELLULARAPNSETTING_REQUEST, 1), auto, apn, username, password);
                    APIManager.request(apiRequest);
                    showProgress(true);
                } else {
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                }
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the Done and progress items. The null check skips the swap when the menu has not been
     * created yet.
     */
    private void showProgress(boolean showProgress) {
        if (menuActionProgress != null) {
            if (showProgress) {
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

        // Request the current cellular APN settings, once this screen listens for the reply,
        // unless there are unsaved edits
        if (!settingsModified) {
            APIRequest apiRequest = new APIRequest(new APIRequest.header(API.GETCELLULARAPNSETTING_REQUEST, 1));
            APIManager.request(apiRequest);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume from the status cached in CioffiStatus, so visibility reflects the
        // last known registration whenever the screen returns.
        updateView();
    }

    private void updateView() {
        // The options are visible only when the connection module is 1 and the registration status
        // is 2 or 3; otherwise the no-connection message is shown. For example, module 1 with
        // status 5 shows the message.
        if (CioffiStatus.getNetworkRegistrationStatus().connection.module == 1) {
            if ((CioffiStatus.getNetworkRegistrationStatus().connection.module != 1) ||
                    (CioffiStatus.getNetworkRegistrationStatus().registration.status == 2) ||
                    (CioffiStatus.getNetworkRegistrationStatus().registration.status == 3)) {
                tvNoCellularConnection.setVisibility(View.GONE);
                llAPNOptions.setVisibility(View.VISIBLE);
            } else {
                tvNoCellularConnection.setVisibility(View.VISIBLE);
                llAPNOptions.setVisibility(View.GONE);
            }
        } else {
            tvNoCellularConnection.setVisibility(View.VISIBLE);
            llAPNOptions.setVisibility(View.GONE);
        }
    }

    /**
     * A reply with a null apn leaves both fields and views untouched. The fields are assigned
     * before setText and setChecked, so the watchers and the switch listener see matching values
     * and do not mark the screen modified. showEditMode is called explicitly because setChecked
     * fires the listener only when the checked state actually changes.
     */
    private void updateAPNValues(GetAPNSettingResponse response) {
        if (response.apn != null) {
            auto = response.apn.auto;
            apn = response.apn.apn;
            username = response.apn.username;
            password = response.apn.password;

            swAPNAuto.setChecked(auto);
            tvAPNValue.setText(apn);
            tvUsernameValue.setText(username);
            tvPasswordValue.setText(password);

            etAPN.setText(apn);
            etUsername.setText(username);
            etPassword.setText(password);

            showEditMode(!auto);
        }
    }

    /**
     * For each setting, exactly one of the read-only text or the edit field is visible.
     */
    private void showEditMode(boolean showEdit) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "showEditMode: " + showEdit);
        tvAPNValue.setVisibility(showEdit ? View.GONE : View.VISIBLE);
        tvUsernameValue.setVisibility(showEdit ? View.GONE : View.VISIBLE);
        tvPasswordValue.setVisibility(showEdit ? View.GONE : View.VISIBLE);

        etAPN.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        etUsername.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        etPassword.setVisibility(showEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * The back event is delivered to every registered subscriber, so this acts only while this
     * fragment is the visible one. With unsaved edits, navigation is posted from the runnable
     * handed to the discard dialog rather than immediately.
     */
    private void onBackPressed() {
        if (getUserVisibleHint() && isVisible()) {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");

                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }
        }
    }

    /**
     * Subscribe without a thread mode delivers on the posting thread, so the handling is moved
     * onto the UI thread.
     */
    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * When the fragment has no activity, the reply is dropped, and the fields keep their current
     * values.
     */
    @Subscribe
    public void onGetAPNSettingResponseEvent(final GetCellularAPNSettingResponseEvent event) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "received onGetAPNSettingResponseEvent");

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAPNValues(event.getAPNSettingResponse);
                }
            });
        }
    }

    @Subscribe
    public void onGetNetworkRegistrationResponseEvent(final GetNetworkRegistrationResponseEvent event) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "received onGetNetworkRegistrationResponseEvent");

        // A missing response or registration block is ignored. Statuses 5, 6, 7, 8 and 10 also
        // return without a refresh. Any other status triggers updateView, which reads CioffiStatus
        // rather than this event.
        if ((event.getNetworkRegistrationStatusResponse == null) ||
                (event.getNetworkRegistrationStatusResponse.registration == null)) {
            return;
        } else {
            int networkStatus = event.getNetworkRegistrationStatusResponse.registration.status;
            // Ignore registration states that don't warrant a view refresh
            if ((networkStatus == 5) ||
                    (networkStatus == 6) ||
                    (networkStatus == 7) ||
                    (networkStatus == 8) ||
                    (networkStatus == 10)) {
                return;
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    }

    @Subscribe
    public void onSetAPNSettingResponseEvent(final SetCellularAPNSettingResponseEvent event) {
        // On success, progress is hidden on the UI thread, and the navigation event is posted from
        // the thread that delivered this event. On failure, the screen stays open with the edits
        // and settingsModified kept, so pressing Done again resends the same values after the
        // error dialog.
        if (event.setAPNSettingsResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                }
            });
        }
    }
}
