/*
 * Lets an admin turn SIM PIN protection on or off by entering the current PIN and sending a
 * ModifySIMPINRequest. On each start it registers on the EventBus and asks for the SIM status.
 * Each reply is cached in CioffiStatus and decides whether the form is shown, an unlocking message
 * is shown, or the SETTINGS_TAG_SIMPIN transaction event is posted. The switch and the PIN field
 * write into enabled, currentPin and settingsModified, which the done action reads. It validates
 * the PIN against the cached status, then either sends the request and swaps done for a progress
 * item, or posts the transaction event when nothing changed. The modify reply restores done and
 * either posts that event or shows the API error, and back posts it too, after a discard prompt if
 * anything was edited.
 */
package garradex.cioffi.settings.admin;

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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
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

import garradex.buslogic.events.SIMPINEnableOptionsInvalidEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsSimPinEnableFragment extends Fragment {

    private static final String TAG = AdminSettingsSimPinEnableFragment.class.getSimpleName();

    private TextView tvSIMMessage;
    private SwitchCompat swSimPinEnabled;
    private LinearLayout llEnableSIMPINOptions;
    private TextInputLayout tiCurrentSimPin;

    /**
     * Desired SIM PIN state as last set by the switch or by a status reply; it is sent as
     * msim.enabled and compared with the cached enable state in validateSimPin.
     */
    private boolean enabled;
    /**
     * Text of the PIN field, kept current by the text watcher; null until the field's text first
     * changes.
     */
    private String currentPin;

    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why showProgress and
     * showSaveAction do nothing while menuActionProgress is null.
     */
    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /**
     * Set by any edit to the switch or the PIN field and never cleared here; it decides whether
     * done sends a request and whether back asks to discard.
     */
    private boolean settingsModified;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_simpin_enable, container, false);
        setHasOptionsMenu(true);
        tvSIMMessage = view.findViewById(R.id.tvSIMMessage);
        swSimPinEnabled = view.findViewById(R.id.swSimPinEnabled);
        llEnableSIMPINOptions = view.findViewById(R.id.llEnableSIMPINOptions);
        tiCurrentSimPin = view.findViewById(R.id.tiCurrentSimPin);

        RelativeLayout rlSimPinEnabled = view.findViewById(R.id.rlSimPinEnabled);
        rlSimPinEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch, which goes through the same change
                // listener as a direct tap.
                swSimPinEnabled.setChecked(!swSimPinEnabled.isChecked());
            }
        });

        swSimPinEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also fires for programmatic setChecked, but updateEnabledStatus assigns
                // enabled before calling setChecked, so isChecked equals enabled there and a
                // status reply does not count as a user change.
                if(isChecked != enabled){
                    settingsModified = true;
                    enabled = isChecked;
                }
            }
        });

        tiCurrentSimPin.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an earlier length or invalid-PIN error and marks the screen
                // modified, even if the text ends up as it was.
                tiCurrentSimPin.setError(null);
                if (s.length() > 0) {
                    currentPin = s.toString();
                }
                else {
                    currentPin = "";
                }
                settingsModified = true;
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items already in the menu are dropped before menu_settings is inflated, so the toolbar
        // shows only this screen's done and progress items.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);
        //Forward clicks on the action view to the menu handler
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Validation runs even when nothing changed, so an empty or short PIN field blocks
                // leaving through done.
                if (validateSimPin(tiCurrentSimPin)){
                    if(settingsModified) {
                        ModifySIMPINRequest.sim msim = new ModifySIMPINRequest.sim();
                        msim.enabled = enabled;
                        msim.currentpin = currentPin;
                        // An empty new PIN goes with this request; only enabled and the current
                        // PIN carry the change.
                        msim.newpin = "";
                        ModifySIMPINRequest modifySIMPINRequest = new ModifySIMPINRequest(new APIRequest.header(API.MODIFYSIMPIN_REQUEST, 1), msim);
                        APIManager.request(modifySIMPINRequest);
                        // Done is swapped for the progress item until onModifySIMPINResponseEvent
                        // hides it again.
                        showProgress(true);
                    }
                    else{
                        // Nothing was edited, so the transaction event is posted without
                        // contacting the API.
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                    }
                }
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showProgress(boolean show){
        // Only menuActionProgress is checked, because both items are assigned together in
        // onCreateOptionsMenu.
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

    private void showSaveAction(boolean show){
        // Done is left alone while the progress item shows, so a status reply arriving during a
        // pending request cannot bring done back.
        if (menuActionProgress != null && !menuActionProgress.isVisible()) {
            menuActionDone.setVisible(show);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before the request means the reply cannot be posted before this fragment is
        // subscribed.
        EventBus.getDefault().register(this);

        // Asks for the SIM status on every start. The views keep their layout defaults
        // until onGetSIMStatusResponseEvent applies a reply.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSIMSTATUS_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with onStart, so replies that arrive while stopped are not
        // handled by this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void updateSIMStatus(GetSIMStatusResponse simStatus){
        // A reply without sim details changes nothing, not even the switch.
        if (simStatus.sim == null) {
            return;
        }
        // Presence 0 or 1 posts SETTINGS_TAG_SIMPIN straight away; any other presence value goes
        // on to the lock status.
        switch (simStatus.sim.present.value){
            case 0:
            case 1:
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                break;
            default:
                switch (simStatus.sim.status.value){
                    case 1:
                        // Status 1 hides the form behind the unlocking message and hides done,
                        // e.g. a reply with present 2 and status 1.
                        tvSIMMessage.setVisibility(View.VISIBLE);
                        llEnableSIMPINOptions.setVisibility(View.GONE);
                        tvSIMMessage.setText(getText(R.string.simpin_status_unlocking));
                        showSaveAction(false);
                        break;
                    case 2:
                    case 3:
                    case 0:
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                        break;
                    // Status 4 is the only case that shows the form and done; status values
                    // outside 0 to 4 leave the views as they were.
                    case 4:
                        tvSIMMessage.setVisibility(View.GONE);
                        llEnableSIMPINOptions.setVisibility(View.VISIBLE);
                        showSaveAction(true);
                        break;
                }
                break;
        }

        if (simStatus.sim != null) {
            // This runs after every branch, including those that just posted the transaction
            // event.
            updateEnabledStatus(simStatus.sim.enableStatus.value);
        }
    }

    private void updateEnabledStatus(int simEnabledStatus){
        // Enable states 1 and 2 count as on and anything else as off, e.g. state 2 checks the
        // switch and state 3 clears it.
        switch (simEnabledStatus) {
            case 1:
            case 2:
                enabled = true;
                swSimPinEnabled.setChecked(true);
                break;
            default:
                enabled = false;
                swSimPinEnabled.setChecked(false);
                break;
        }
    }

    private boolean validateSimPin(TextInputLayout til){
        boolean valid = true;

        int min = 4;
        int max = 8;

        // This checks the field text rather than currentPin: lengths 4 to 8 pass, so "123" or a
        // nine-digit entry sets the error and stops here.
        if (til.getEditText().getText().length() < min || til.getEditText().getText().length() > max){
            til.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
            return false;
        }

        // This uses the status cached in CioffiStatus by the last reply: asking for on while the
        // cached enable state is 1 is refused with an alert, but state 2 is let through.
        if(enabled && CioffiStatus.getSIMStatus().sim.enableStatus.value == 1){
            AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.simpinsettings_error_already_enabled));
            return false;
        }

        // Likewise, asking for off while the cached state is 3 is refused; these checks run even
        // when settingsModified is false.
        if(!enabled && CioffiStatus.getSIMStatus().sim.enableStatus.value == 3){
            AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.simpinsettings_error_already_disabled));
            return false;
        }

        return valid;
    }

    private void onBackPressed() {
        // Both checks must pass, so a fragment that is registered but hidden ignores the back
        // event.
        if (this.getUserVisibleHint() && this.isVisible()) {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
            if (settingsModified)
            {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");
                //Alert to Ditch Changes
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
                    }
                });
            }
            else{
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event) {
        final Activity activity = getActivity();
        if (activity == null) return;

        // Subscribers without a thread mode run on the posting thread in EventBus, so the work is
        // moved onto the main thread; with no activity, the event is dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetSIMStatusResponseEvent(final GetSIMStatusResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received GetSIMStatusResponseEvent: " + event.toString());
        final Activity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply is cached first, so validateSimPin later checks against the newest
                // status.
                CioffiStatus.setSIMStatus(event.getSIMStatusResponse);
                updateSIMStatus(CioffiStatus.getSIMStatus());
            }
        });
    }

    @Subscribe
    public void onModifySIMPINResponseEvent(final ModifySIMPINResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received ModifySIMPINResponseEvent: " + event.toString());
        // On success the transaction event is posted from the calling thread right away, while
        // hiding the progress item is queued on the UI thread.
        if(event.modifySIMPINResponse.header.result == APIResult.SUCCESS){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPIN));
        }
        else{
            // On failure done comes back so the user can retry, and the dialog text is derived
            // from the result code.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.modifySIMPINResponse.header.result));
                }
            });
        }
    }

    @Subscribe
    public void onSIMPINEnableOptionsInvalidEvent(SIMPINEnableOptionsInvalidEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This marks the PIN field with the same invalid-PIN error that the length check
                // in validateSimPin uses.
                if (tiCurrentSimPin != null){
                    tiCurrentSimPin.setError(getText(R.string.simpinsettings_error_invalid_sim_pin));
                }
            }
        });
    }

}
