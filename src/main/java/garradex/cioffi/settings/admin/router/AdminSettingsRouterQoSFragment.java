/*
 * An editor for the router QoS setting: an on/off switch plus an RTP port range. In onStart it
 * registers on EventBus and requests the current settings, unless the user has unsaved edits; the
 * reply fills the fields and clears the modified flag. Done checks the fields, then sends a Set
 * request with the values in enabled, rtpFrom and rtpTo and shows a progress item. The Set reply
 * either shows a restart prompt that leads back to the router screen, or shows an error dialog.
 * The settingsModified flag decides whether Done sends anything, whether back asks to discard, and
 * whether onStart fetches again.
 */
package garradex.cioffi.settings.admin.router;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetQOSSettingsResponse;
import beam.cioffiapilib.api.SetQOSSettingsRequest;
import beam.cioffiapilib.events.GetQOSSettingsResponseEvent;
import beam.cioffiapilib.events.SetQOSSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.QoSSettingsInvalidateEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsRouterQoSFragment extends Fragment {
    private static final String TAG = AdminSettingsRouterQoSFragment.class.getSimpleName();

    /**
     * Both bounds are inclusive in validateSettings: 32767 passes and 32768 is rejected.
     */
    private static final int MIN_PORT_VALUE = 0;
    private static final int MAX_PORT_VALUE = 32767;

    private SwitchCompat swQoS;

    private TextInputEditText etRTPPortFrom;
    private TextInputEditText etRTPPortTo;
    private TextInputLayout tiRTPPortFrom;
    private TextInputLayout tiRTPPortTo;
    /**
     * These three values are what the Set request sends. The switch listener and the text watchers
     * keep them current, and updateQOSSettings overwrites them from a GET reply.
     */
    private boolean enabled;
    private int rtpFrom;
    private int rtpTo;

    /**
     * Any edit sets this flag, including text set by code. Only an applied GET reply clears it.
     */
    private boolean settingsModified;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_router_qos, container, false);
        // Without this call, onCreateOptionsMenu would not run and the Done item would never
        // appear.
        setHasOptionsMenu(true);

        LinearLayout llQoSEnabled = rootView.findViewById(R.id.llQoSEnabled);
        llQoSEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling through the row fires the switch listener below, so a tap here counts
                // as an edit just like tapping the switch itself.
                swQoS.setChecked(!swQoS.isChecked());
            }
        });

        etRTPPortFrom = rootView.findViewById(R.id.etRTPPortFrom);
        etRTPPortTo = rootView.findViewById(R.id.etRTPPortTo);

        tiRTPPortFrom = rootView.findViewById(R.id.tiRTPPortFrom);
        tiRTPPortTo = rootView.findViewById(R.id.tiRTPPortTo);

        swQoS = rootView.findViewById(R.id.swQoS);
        swQoS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Comparing with enabled means setChecked(enabled) in updateQOSSettings, which
                // passes the value just stored, does not mark the settings as modified.
                if (b != enabled) {
                    settingsModified = true;
                    enabled = b;
                }
            }
        });

        etRTPPortFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* Intentionally Blank */ }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This fires for text set by code as well, for example when updateQOSSettings
                // fills the field.
                settingsModified = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                settingsModified = true;
                // An empty field leaves rtpFrom at its last value. Validation reads the field text
                // itself, so an empty field is still rejected.
                if (editable != null && !editable.toString().equals("")) {
                    rtpFrom = Integer.parseInt(editable.toString());
                }
                // Clearing the error on every change removes a message left by validation or by
                // the invalidate event as soon as the user types.
                tiRTPPortFrom.setError(null);
            }
        });

        etRTPPortTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* Intentionally Blank */ }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                settingsModified = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                settingsModified = true;
                // Same rule as the From field: an empty To field keeps the previous rtpTo.
                if (editable != null && !editable.toString().equals("")) {
                    rtpTo = Integer.parseInt(editable.toString());
                }
                tiRTPPortTo.setError(null);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The menu is cleared first so items added by other fragments or the activity do not sit
        // beside this menu's items.
        menu.clear();

        menuInflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);
        // A menu item that has its own action view does not route clicks to onOptionsItemSelected,
        // so the click is passed on by hand.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // With no edits, Done just goes back to the router screen and sends no request.
            if (settingsModified) {
                // If validation fails, the errors are shown on the fields and no request or
                // progress indicator follows.
                if (validateSettings()) {
                    // The reply comes back as SetQOSSettingsResponseEvent, which hides the
                    // progress item again.
                    APIManager.request(new SetQOSSettingsRequest(new APIRequest.header(API.SETQOSSETTINGS_REQUEST, 1), enabled, rtpFrom, rtpTo));
                    showProgress(true);
                }
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgress(boolean enable) {
        // menuActionProgress is null until the options menu has been created, so calls made before
        // then do nothing.
        if (menuActionProgress != null) {
            if (enable) {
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

        // Skipping the fetch when there are edits stops a restart of the fragment from overwriting
        // what the user typed.
        if (!settingsModified) {
            APIManager.request(new APIRequest(new APIRequest.header(API.GETQOSSETTINGS_REQUEST, 1)));
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private boolean validateSettings() {
        boolean isPortFromValid = true;
        boolean isPortToValid = true;

        // Validation reads the text fields rather than rtpFrom and rtpTo. For example, From 5000
        // and To 5000 fails with the range error because of the >= test, while From 5000 and To
        // 6000 passes.
        if (etRTPPortFrom != null) {
            if (etRTPPortFrom.getText().length() == 0) {
                tiRTPPortFrom.setError(getText(R.string.settings_error_invalid_port_qos));
                isPortFromValid = false;
            } else if (Long.parseLong(String.valueOf(etRTPPortFrom.getText())) > MAX_PORT_VALUE) {
                tiRTPPortFrom.setError(getText(R.string.settings_error_invalid_port_qos));
                isPortFromValid = false;
            } else if (Long.parseLong(String.valueOf(etRTPPortFrom.getText())) < MIN_PORT_VALUE) {
                tiRTPPortFrom.setError(getText(R.string.settings_error_invalid_port_qos));
                isPortFromValid = false;
            } else if (etRTPPortTo != null && etRTPPortTo.getText().length() > 0 && Long.parseLong(String.valueOf(etRTPPortFrom.getText())) >= Long.parseLong(String.valueOf(etRTPPortTo.getText()))) {
                tiRTPPortFrom.setError(getText(R.string.settings_error_port_range));
                isPortFromValid = false;
            }
        }

        // The To field checks only presence and bounds; the order of From and To is reported on
        // the From field.
        if (etRTPPortTo != null) {
            if (etRTPPortTo.getText().length() == 0) {
                tiRTPPortTo.setError(getText(R.string.settings_error_invalid_port_qos));
                isPortToValid = false;
            } else if (Long.parseLong(String.valueOf(etRTPPortTo.getText())) > MAX_PORT_VALUE) {
                tiRTPPortTo.setError(getText(R.string.settings_error_invalid_port_qos));
                isPortToValid = false;
            } else if (Long.parseLong(String.valueOf(etRTPPortTo.getText())) < MIN_PORT_VALUE) {
                etRTPPortTo.setError(getText(R.string.settings_error_invalid_port_qos));
                isPortToValid = false;
            }
        }

        // Both blocks always run, so both fields can show errors from one press of Done.
        return isPortFromValid && isPortToValid;
    }

    private void updateQOSSettings(GetQOSSettingsResponse getQOSSettingsResponse) {
        // A reply without a qos block leaves the fields and values unchanged, but the caller still
        // clears settingsModified.
        if (getQOSSettingsResponse.qos != null) {
            rtpFrom = getQOSSettingsResponse.qos.fromPort;
            // setText fires the text watcher, which parses the text again and sets
            // settingsModified. The caller resets the flag afterwards.
            etRTPPortFrom.setText(String.valueOf(rtpFrom));

            rtpTo = getQOSSettingsResponse.qos.toPort;
            etRTPPortTo.setText(String.valueOf(rtpTo));

            // enabled is assigned before setChecked so the switch listener sees no change.
            enabled = getQOSSettingsResponse.qos.enabled;
            swQoS.setChecked(enabled);
        }
    }

    private void onBackPressed() {
        // Every registered subscriber receives SettingsBackPressedEvent, so only the fragment that
        // is currently visible acts on it.
        if (getUserVisibleHint() && isVisible()) {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");
                // With unsaved edits, navigation happens only through the runnable passed to the
                // discard dialog.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent e) {
        // The subscriber runs on the posting thread, but back handling shows dialogs, so it moves
        // to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetQOSSettingsResponseEvent(GetQOSSettingsResponseEvent e) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateQOSSettings(e.getQOSSettingsResponse);
                // The flag is reset after the update because the setText calls inside
                // updateQOSSettings have just set it through the text watchers.
                settingsModified = false;
            }
        });
    }

    @Subscribe
    public void onSetQOSSettingsResponseEvent(SetQOSSettingsResponseEvent e) {
        // Any result other than SUCCESS shows the error description and keeps the screen open with
        // its edits, so Done can be pressed again to retry.
        if (e.setQOSSettingsResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);

                    // After a successful save, leaving the screen happens only through the restart
                    // prompt's runnable, and settingsModified stays true until then.
                    AlertUtils.showRestartPrompt(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                        }
                    });
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title),APITextHelper.getAPIErrorDescription(getContext(), e.setQOSSettingsResponse.header.result));
                }
            });
        }
    }

    @Subscribe
    public void onQoSSettingsInvalidateEvent(QoSSettingsInvalidateEvent e) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tiRTPPortTo.setError(getText(R.string.settings_error_invalid_port_qos));
                tiRTPPortFrom.setError(getText(R.string.settings_error_port_range));
            }
        });
    }
}
