/*
 * Shows an admin screen with one cellular roaming switch, loads its current value from the API
 * each time the fragment resumes, and sends a set request when Done is pressed after a change.
 * Requests go out through APIManager, and replies come back as EventBus events, which the fragment
 * receives only between onStart and onStop. The cellularRoaming and settingsModified fields are
 * shared by the switch listener, the response handlers and the Done and back paths. Leaving the
 * screen, after a successful save, an unchanged Done or a back press, is done by posting a
 * SettingsTransactionEvent for the admin tag.
 */
package garradex.cioffi.settings.admin;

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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetCellularRoamingSettingResponse;
import beam.cioffiapilib.api.SetCellularRoamingSettingRequest;
import beam.cioffiapilib.events.GetCellularRoamingSettingResponseEvent;
import beam.cioffiapilib.events.SetCellularRoamingSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsNetworkFragment extends Fragment {

    private SwitchCompat swNetworkCellularRoaming;

    private boolean cellularRoaming;
    /**
     * Only ever set to true, and only by the switch listener, so toggling the switch away and back
     * again still counts as modified.
     */
    private boolean settingsModified;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;


    private static final String TAG = AdminSettingsNetworkFragment.class.getSimpleName();

    public AdminSettingsNetworkFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_admin_network, container, false);

        setHasOptionsMenu(true);

        swNetworkCellularRoaming = view.findViewById(R.id.swNetworkCellularRoaming);

        swNetworkCellularRoaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Comparing against the field before overwriting it means a setChecked call with
                // the value already stored does not mark the settings modified.
                if(b!=cellularRoaming) {
                    settingsModified = true;
                }
                cellularRoaming = b;
            }
        });

        RelativeLayout rlNetworkCellularRoaming = view.findViewById(R.id.rlNetworkCellularRoaming);
        rlNetworkCellularRoaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere in the row flips the switch, and that goes through the listener
                // above, so the modified flag is tracked exactly as for a direct toggle.
                swNetworkCellularRoaming.setChecked(!swNetworkCellularRoaming.isChecked());
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes any items already in the menu before inflating, so the Done and progress items
        // are not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // The Done item shows a custom action view, and clicks on it are forwarded by hand to
        // onOptionsItemSelected.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {

            // When something changed, navigation waits for SetCellularRoamingSettingResponseEvent.
            // When nothing changed, the fragment leaves at once.
            if (settingsModified) {
                // send roaming setting update
                APIManager.request(new SetCellularRoamingSettingRequest(new APIRequest.header(API.SETCELLULARROAMINGSETTING_REQUEST, 1),
                        cellularRoaming
                ));
                // Hides Done until the set response arrives, so the request cannot be sent again
                // while one is pending.
                showProgress(true);
            }
            else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void showProgress(boolean enabled) {
        // The menu items exist only after onCreateOptionsMenu has run, and before that this call
        // does nothing.
        if(menuActionProgress!=null) {
            if (enabled) {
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
    }

    @Override
    public void onStop() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the switch reloads when the screen is shown again. The reply is
        // handled in onGetCellularRoamingSettingResponseEvent.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETCELLULARROAMINGSETTING_REQUEST, 1)));
    }

    private void updateCellularRoamingSetting(GetCellularRoamingSettingResponse response) {
        // If the response has no cellular part, the switch is set to the value the field already
        // holds.
        if(response.cellular!=null) {
            cellularRoaming = response.cellular.roaming;
        }
        if(swNetworkCellularRoaming!=null) {
            // cellularRoaming already holds the new value, so the listener fired by setChecked
            // sees b equal to the field and leaves settingsModified unchanged.
            swNetworkCellularRoaming.setChecked(cellularRoaming);
        }
    }


    /**
     * Back Button Handling
     */
    private void onBackPressed() {

        // Both checks must pass, so a fragment that is hidden or not shown to the user ignores the
        // back event.
        if(getUserVisibleHint()) {
            if (isVisible()) {

                LogManager.getInstance().log(LogLevel.VERBOSE,TAG,"Back Pressed - SettingsTransaction in Foreground");

                if(settingsModified) {
                    LogManager.getInstance().log(LogLevel.VERBOSE,TAG,"SettingsTransaction have been modified, prompting to discard");

                    // With unsaved changes, navigation happens only through the runnable passed to
                    // the discard dialog helper.
                    AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                        }
                    });
                }
                else {
                    // go back
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                }
            }
        }
    }


    // EVENTS

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event) {
        // EventBus delivers on the posting thread by default, so the work is moved to the UI
        // thread before any views are touched.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetCellularRoamingSettingResponseEvent(final GetCellularRoamingSettingResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG,TAG,"received GetCellularRoamingSettingResponseEvent: " + event.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCellularRoamingSetting(event.getCellularRoamingSettingResponse);
            }
        });
    }

    @Subscribe
    public void onSetCellularRoamingSettingResponseEvent(final SetCellularRoamingSettingResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG,TAG,"received SetCellularRoamingSettingResponseEvent: " + event.toString());


        // On success, only the progress reset runs on the UI thread, and the navigation event is
        // posted from the current thread. On failure the fragment stays open, restores Done and
        // shows the API error text, and settingsModified stays true so Done can retry the save.
        if(event.setCellularRoamingSettingResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });

            // go back
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
        }
        else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(),
                            getString(R.string.error_alert_title),
                            APITextHelper.getAPIErrorDescription(getContext(), event.setCellularRoamingSettingResponse.header.result));
                }
            });
        }

    }

}
