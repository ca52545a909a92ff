/*
 * Lets an admin change the SIM PIN by entering the current PIN and a new one. onStart registers on
 * the EventBus and always requests the SIM status. The response is stored in CioffiStatus, read
 * back and passed to updateSIMStatus, which leaves the screen, shows a message instead of the PIN
 * fields, or shows the fields, and then records the enabled flag. Done checks both PIN lengths,
 * then sends a modify request with the cached PINs and flag if anything was typed, and otherwise
 * just leaves. The modify response hides the progress item and either leaves or shows an error
 * text derived from the result code.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetSIMStatusResponse;
import beam.cioffiapilib.api.ModifySIMPINRequest;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;
import beam.cioffiapilib.events.ModifySIMPINResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SIMPINChangeOptionsInvalidEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsSimPinChangeFragment extends Fragment {

    private static final String TAG = AdminSettingsSimPinChangeFragment.class.getSimpleName();

    /**
     * Set by any text change in either PIN field and never cleared here. On Done it chooses
     * between sending a request and leaving, and on back between a discard prompt and leaving.
     */
    private boolean settingsModified;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /* --------------------------------------- */
    // VARIABLES BOUND TO USER INTERFACE

    private TextView tvSIMMessage;

    private LinearLayout llChangeSIMPINOptions;
    private TextInputLayout tiCurrentSimPin;
    private TextInputLayout tiNewSimPin;

    /**
     * Filled from the status response by updateEnabledStatus and sent unchanged in the modify
     * request. The screen offers no control for it.
     */
    private boolean enabled;
    /**
     * Null until the matching field's watcher runs, then mirrored from that field on each change.
     */
    private String currentPin;
    private String newPin;
    /* --------------------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View topView = inflater.inflate(R.layout.fragment_settings_simpin_change, container, false);

        setHasOptionsMenu(true);

        tvSIMMessage = topView.findViewById(R.id.tvSIMMessage);
        llChangeSIMPINOptions = topView.findViewById(R.id.llChangeSIMPINOptions);
        tiCurrentSimPin = topView.findViewById(R.id.tiCurrentSimPin);
        tiNewSimPin = topView.findViewById(R.id.tiNewSimPin);

        // Any text change, deletion included, clears the field's error and marks the settings
        // modified without comparing against a previous value.
        tiCurrentSimPin.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                tiCurrentSimPin.setError(null);
                settingsModified = true;
                currentPin = tiCurrentSimPin.getEditText().getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currentPin = tiCurrentSimPin.getEditText().getText().toString();
            }
        });

        // Same behaviour for the new PIN field.
        tiNewSimPin.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                tiNewSimPin.setError(null);
                settingsModified = true;
                newPin = tiNewSimPin.getEditText().getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newPin = tiNewSimPin.getEditText().getText().toString();
            }
        });

        return topView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Routes clicks on Done's custom action view into onOptionsItemSelected.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_done) {

            // Invalid input keeps the user here. The || stops at the first failure, so if the
            // current PIN is too short only that field gets an error and the new PIN is not
            // checked yet.
            if (!validateSimPin(tiCurrentSimPin) || !validateSimPin(tiNewSimPin)) {
                return true;
            }

            // With both lengths valid, a modified form sends the request and shows progress until
            // the response event arrives. An untouched form returns to the SIM PIN settings.
            if (settingsModified) {

                ModifySIMPINRequest.sim simRequestOptions = new ModifySIMPINRequest.sim();
                // enabled is whatever the last status response mapped to, not a choice made on
                // this screen.
                simRequestOptions.enabled = enabled;
                simRequestOptions.currentpin = currentPin;
                simRequestOptions.newpin = newPin;

                APIManager.request(new ModifySIMPINRequest(new APIRequest.header(API.MODIFYSIMPIN_REQUEST, 1), simRequestOptions));

                showProgress(true);
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showProgress(boolean show) {
        if (menuActionProgress != null) {
            if (show) {
                menuActionDone.setVisible(false);
                menuActionProgress.setVisible(true);
            } else {
                menuActionDone.setVisible(true);
                menuActionProgress.setVisible(false);
            }
        }
    }

    /**
     * Hides or shows only Done, and is used when the status response decides whether a PIN change
     * can be entered. Nothing happens before the menu exists.
     */
    private void showSaveAction(boolean show) {
        if (menuActionProgress != null) {
            menuActionDone.setVisible(show);
        }
    }

    @Override
    public void onStart() {
        // register This Fragment as an EventBus listener

        super.onStart();
        EventBus.getDefault().register(this);

        // Unlike the APN screen, the status is requested on every start, and the reply can move
        // the user off this screen.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSIMSTATUS_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void updateSIMStatus(GetSIMStatusResponse response) {

        // A present value of 0 or 1 posts the transaction event and leaves this screen; for other
        // values the status code decides. Status 0, 2 and 3 leave. Status 1 shows the unlocking
        // message and hides Done, 4 shows the PIN fields and Done, and any other value changes
        // nothing.
        int present = response.sim.present.value;
        if (present == 0 || present == 1) {
            // leave this screen
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
        } else {
            switch (response.sim.status.value) {
                case 0:
                    // leave this screen
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                    break;

                case 1:
                    // SIM unlocking: show the message instead of the PIN options
                    tvSIMMessage.setVisibility(View.VISIBLE);
                    llChangeSIMPINOptions.setVisibility(View.GONE);

                    tvSIMMessage.setText(getText(R.string.simpin_status_unlocking));
                    showSaveAction(false);
                    break;

                case 2:
                    // leave this screen
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                    break;

                case 3:
                    // leave this screen
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                    break;

                case 4:
                    // show the PIN change options
                    tvSIMMessage.setVisibility(View.GONE);
                    llChangeSIMPINOptions.setVisibility(View.VISIBLE);

                    showSaveAction(true);
                    break;
            }
        }

        // The enabled flag is updated in every case, even when the screen is being left.
        if (response.sim != null) {
            updateEnabledStatus(response.sim.enableStatus.value);
        }
    }

    /**
     * Maps the enable status code to a boolean. Codes 1 and 2 give true, while 0, 3, 4 and any
     * unlisted value keep the default false; a code of 2, for example, sets enabled to true.
     */
    private void updateEnabledStatus(int enableStatus) {
        boolean enable = false;
        switch (enableStatus) {
            case 0:
                enable = false;
                break;

            case 1:
                enable = true;
                break;

            case 2:
                enable = true;
                break;

            case 3:
                enable = false;
                break;

            case 4:
                enable = false;
                break;
        }

        enabled = enable;
    }

    private boolean validateSimPin(TextInputLayout pinLayout) {

        // Counts characters only, and a length from 4 to 8 inclusive passes. "1234" and "12345678"
        // pass, while "123" and "123456789" fail and get the error text.
        if (pinLayout.getEditText().getText().length() >= 4 && pinLayout.getEditText().getText().length() <= 8) {
            return true;
        } else {

            pinLayout.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
            return false;
        }
    }

    private void onBackPressed() {

        // Acts only while this screen is visible, so a back event delivered while it is hidden
        // does nothing.
        if (getUserVisibleHint() && this.isVisible()) {

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {

                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");

                // With edits pending, leaving is handed to the discard dialog as a Runnable rather
                // than posted at once.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent settingsBackPressedEvent) {
        // The activity is null after detach, and the event is then ignored. Otherwise back
        // handling, which may show a dialog, runs on the UI thread.
        Activity activity = getActivity();
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

    @Subscribe
    public void onGetSIMStatusResponseEvent(GetSIMStatusResponseEvent getSIMStatusResponseEvent) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "received GetSIMStatusResponseEvent: " + getSIMStatusResponseEvent.toString());
        Activity activity = getActivity();
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The status is saved in the shared CioffiStatus first and then read back from
                    // there for updateSIMStatus.
                    CioffiStatus.setSIMStatus(getSIMStatusResponseEvent.getSIMStatusResponse);
                    updateSIMStatus(CioffiStatus.getSIMStatus());
                }
            });
        }
    }

    @Subscribe
    public void onModifySIMPINResponseEvent(ModifySIMPINResponseEvent modifySIMPINResponseEvent) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "received ModifySIMPINResponseEvent: " + modifySIMPINResponseEvent.toString());

        // On success the transaction event is posted from the delivering thread, not from the UI
        // runnable that hides the progress item.
        if (modifySIMPINResponseEvent.modifySIMPINResponse.header.result == APIResult.SUCCESS) {
            // handle this transaction success on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
        } else {
            // handle this setting transaction failure on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    // The dialog text comes from APITextHelper for the specific result code,
                    // unlike the generic message on the APN screen.
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), modifySIMPINResponseEvent.modifySIMPINResponse.header.result));
                }
            });
        }
    }

    /**
     * Marks both PIN fields invalid when the options-invalid event arrives. The null check skips
     * this if the views were never created.
     */
    @Subscribe
    public void onSIMPINChangeOptionsInvalidEvent(SIMPINChangeOptionsInvalidEvent simPINChangeOptionsInvalidEvent) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (tiCurrentSimPin != null && tiNewSimPin != null) {
                    tiCurrentSimPin.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
                    tiNewSimPin.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
                }
            }
        });
    }
}
