/*
 * Lets the user pick one of three audible alert levels for the network-lost alert with a radio
 * group, where 0 is off, 1 is low and 2 is high, and saves the choice through the API. On start it
 * registers on the EventBus and, unless the user has already changed the choice, requests the
 * current setting; the get-response handler then checks the matching button on the UI thread. Done
 * sends a set request only when the choice changed and swaps Done for a progress item. The set
 * response either returns to the parent settings screen or restores Done and shows an error, and
 * back navigation arrives as a bus event that offers to discard unsaved changes.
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
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.SetAudibleAlertSettingRequest;
import beam.cioffiapilib.events.GetNetworkLostAlertSettingResponseEvent;
import beam.cioffiapilib.events.SetNetworkLostAlertSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

/**
 * Provides configuration mechanism for states for
 * - audible alert
 */
public class SettingsNetworkLostAlertsFragment extends Fragment {
    private static final String TAG = SettingsNetworkLostAlertsFragment.class.getSimpleName();

    private RadioGroup rgAudibleAlerts;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /**
     * Local copy of the selected level, sent by the set request; it starts at 2 (high), so picking
     * High before the get response arrives does not count as a change.
     */
    private int mode = 2;
    /**
     * Set only by the user changing the radio group; nothing here sets it back to false, so once
     * true it also stops onStart from fetching again.
     */
    private boolean settingsModified;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_networklostalert, container, false);

        setHasOptionsMenu(true);

        rgAudibleAlerts = view.findViewById(R.id.rgAudibleAlerts);
        rgAudibleAlerts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A change counts only when it differs from mode; because updateAlertStatus writes
                // mode before checking a button, device-driven checks are not marked as edits.
                switch(checkedId) {
                    case R.id.rgAudibleAlertsOff:
                        if(mode != 0) {
                            // Off
                            mode = 0;
                            settingsModified = true;
                        }
                        break;
                    case R.id.rgAudibleAlertsLow:
                        if(mode != 1) {
                            // Low
                            mode = 1;
                            settingsModified = true;
                        }
                        break;
                    case R.id.rgAudibleAlertsHigh:
                        if(mode != 2) {
                            // High
                            mode = 2;
                            settingsModified = true;
                        }
                        break;

                }
            }
        });

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only the
        // settings menu's done and progress items remain.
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

        if(item.getItemId() == R.id.action_done)
        {
            if(settingsModified) {
                // The progress item stays up until onSetNetworkLostAlertSettingResponseEvent hides
                // it again.
                APIManager.request(new SetAudibleAlertSettingRequest(new APIRequest.header(API.SETNETWORKLOSTALERT_REQUEST, 1), this.mode));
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
     * Before onCreateOptionsMenu runs, the items are null and this does nothing.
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
        // Registering before the request is sent means the response event cannot arrive before
        // this fragment listens for it.
        EventBus.getDefault().register(this);

        // Get current Audible Alert setting
        if (!settingsModified)
            APIManager.request(new APIRequest(new APIRequest.header(API.GETNETWORKLOSTALERT_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Values outside 0 to 2 are still stored in mode, but no button gets checked. Example: a
     * device value of 1 sets mode to 1 and checks Low, and the listener then sees no change.
     */
    private void updateAlertStatus(int mode) {
        if(rgAudibleAlerts != null) {

            this.mode = mode;

            switch (mode) {
                case 0:
                    // Off
                    rgAudibleAlerts.check(R.id.rgAudibleAlertsOff);
                    break;
                case 1:
                    // Low
                    rgAudibleAlerts.check(R.id.rgAudibleAlertsLow);
                    break;
                case 2:
                    // High
                    rgAudibleAlerts.check(R.id.rgAudibleAlertsHigh);
                    break;
            }
        }
    }

    private void onBackPressed() {

        // The back event is broadcast on the bus, so this check stops an instance that is not
        // visible from navigating.
        if(getUserVisibleHint() && isVisible()) {

            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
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

        // Subscribers with the default thread mode run on the posting thread, so UI work is moved
        // onto the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }


    @Subscribe
    public void onGetNetworkLostAlertSettingResponseEvent(final GetNetworkLostAlertSettingResponseEvent event) {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetNetworkLostAlertSettingResponseEvent: " + event.getAudibleAlertSettingResponse.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlertStatus(event.getAudibleAlertSettingResponse.alert.mode);
            }
        });
    }

    @Subscribe
    public void onSetNetworkLostAlertSettingResponseEvent(final SetNetworkLostAlertSettingResponseEvent event) {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onSetNetworkLostAlertSettingResponseEvent: " + event.setAudibleAlertSettingResponse.toString());
        // On success, progress is hidden on the UI thread while the return to the parent is posted
        // straight away. On failure, Done comes back and settingsModified stays true, so the user
        // can retry or discard.
        if(event.setAudibleAlertSettingResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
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
