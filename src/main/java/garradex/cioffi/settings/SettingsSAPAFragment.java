/*
 * Lets the user turn automatic SAPA activation on or off with a switch, reading and writing the
 * value through the API and mirroring responses into CioffiStatus. On start it registers on the
 * EventBus and requests the current value unless the user has already edited it; the get response
 * updates CioffiStatus and then the switch on the UI thread. Done sends a set request only after a
 * change and shows a progress item. A successful set response updates CioffiStatus and returns to
 * the parent screen, while a failure restores Done and shows an error. Back navigation comes as a
 * bus event and offers to discard unsaved edits.
 */
package garradex.cioffi.settings;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.os.Bundle;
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
import beam.cioffiapilib.api.GetAutomaticSAPAActivationResponse;
import beam.cioffiapilib.api.SetAutomaticSAPAActivationRequest;
import beam.cioffiapilib.events.GetAutomaticSAPAActivationResponseEvent;
import beam.cioffiapilib.events.SetAutomaticSAPAActivationResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

/**
 * Supports below settings
 * - enable/disable automatic SAPA activation
 */
public class SettingsSAPAFragment extends Fragment {
    private static final String TAG = SettingsSAPAFragment.class.getSimpleName();

    private SwitchCompat swAutoSAPA;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /**
     * Last known value of the switch; the listener compares against it to detect a real edit, and
     * the set request sends it.
     */
    private boolean autoSAPAActivation;
    /**
     * Set only by user edits and never reset here, so after the first change onStart stops
     * fetching the device value.
     */
    private boolean settingsModified;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_sapa, container, false);

        setHasOptionsMenu(true);

        swAutoSAPA = view.findViewById(R.id.swAutoSAPA);
        swAutoSAPA.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // updateAutoSAPAState writes autoSAPAActivation before setChecked. Example: the
                // device reports true, the field becomes true, and setChecked(true) reaches this
                // listener with no difference, so nothing is marked modified.
                if(isChecked != autoSAPAActivation) {
                    settingsModified = true;
                    autoSAPAActivation = isChecked;
                }
            }
        });

        ((LinearLayout)view.findViewById(R.id.llAutoSapa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row flips the switch, which goes through the same change
                // listener.
                swAutoSAPA.setChecked(!swAutoSAPA.isChecked());
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_settings,menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Done uses a custom action view, and clicks on such a view do not reach
        // onOptionsItemSelected by themselves, so they are forwarded here.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_done) {

            if(settingsModified) {
                // The progress item stays up until onSetAutomaticSAPAActivationResponseEvent hides
                // it.
                APIManager.request(new SetAutomaticSAPAActivationRequest(new APIRequest.header(API.SETAUTOMATICSAPAACTIVATION_REQUEST, 1), autoSAPAActivation));
                showProgress(true);
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Before the menu is created, the items are null and this does nothing.
     */
    private void showProgress(boolean show) {
        if(menuActionProgress != null) {
            if (show) {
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
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Registering before the request is sent means the response event cannot be missed.
        EventBus.getDefault().register(this);

        // Get settings from CIoffi
        if (!settingsModified)
            APIManager.request(new APIRequest(new APIRequest.header(API.GETAUTOMATICSAPAACTIVATION_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    /**
     * The field is updated even when the switch view does not exist yet.
     */
    private void updateAutoSAPAState(GetAutomaticSAPAActivationResponse device) {

        this.autoSAPAActivation = device.autosapa.active;
        if(swAutoSAPA != null)
            swAutoSAPA.setChecked(device.autosapa.active);
    }

    private void onBackPressed() {

        // The back event is broadcast on the bus, so only a visible instance acts on it.
        if(getUserVisibleHint() && isVisible()) {

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Settings have been modified, prompting to discard");

                // The runnable returns to the parent screen without saving and is handed to the
                // discard dialog.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // return no changes
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                    }
                });
            }
            else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetAutomaticSAPAActivationResponseEvent(final GetAutomaticSAPAActivationResponseEvent event) {

        // CioffiStatus is updated on the posting thread first; only the switch update is moved to
        // the UI thread.
        CioffiStatus.setAutomaticSAPAActivation(event.getAutomaticSAPAActivationResponse);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAutoSAPAState(event.getAutomaticSAPAActivationResponse);
            }
        });
    }

    @Subscribe
    public void onSetAutomaticSAPAActivationResponseEvent(final SetAutomaticSAPAActivationResponseEvent event) {

        // CioffiStatus is updated only on success. The return to the parent is posted without
        // waiting for the UI runnable that hides progress.
        if(event.getAutomaticSAPAActivationResponse.header.result == APIResult.SUCCESS) {
            CioffiStatus.setAutomaticSAPAActivation(event.getAutomaticSAPAActivationResponse);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });

            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
        } else {

            // On failure, settingsModified stays true, so Done can resend the same value or back
            // can discard it.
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
