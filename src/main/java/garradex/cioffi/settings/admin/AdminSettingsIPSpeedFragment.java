/*
 * Lets an admin pick streaming IP uplink and downlink speeds from five fixed options, each kept as
 * an index 0–4 into the items array. On resume it first shows the setting cached in CioffiStatus,
 * then requests fresh values, and the get-response event updates both the cache and the display.
 * Choosing an option in either single-choice dialog updates that index and marks the screen
 * modified. Done sends both indexes in one set request and shows a progress item until the
 * set-response event arrives. Success refreshes the cache and posts a SettingsTransactionEvent
 * back to the admin settings.
 */
package garradex.cioffi.settings.admin;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetSatelliteStreamingIPSpeedSettingResponse;
import beam.cioffiapilib.api.SetSatelliteStreamingIPSpeedRequest;
import beam.cioffiapilib.events.GetSatelliteStreamingIPSpeedResponseEvent;
import beam.cioffiapilib.events.SetSatelliteStreamingIPSpeedSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsIPSpeedFragment extends Fragment {

    private static final String TAG = AdminSettingsIPSpeedFragment.class.getSimpleName();

    //Menu Items
    private MenuItem menuActionProgress;
    private MenuItem menuActionDone;

    /**
     * Becomes true on any choice in either dialog, even re-selecting the current option; it is
     * never cleared here.
     */
    private boolean settingsModified = false;

    /**
     * Both speeds are indexes into items and are sent to the API unchanged. The default 4 selects
     * the last option until a setting is known, and each value also serves as the pre-checked row
     * in its dialog.
     */
    private int upLinkSpeed = 4;
    private int downLinkSpeed = 4;
    /**
     * Position in this array is the speed index exchanged with the API, so reordering entries
     * changes what gets sent.
     */
    private CharSequence[] items;

    private TextView tvUplinkValue, tvDownlinkValue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_ipspeed, container, false);

        // Required so that onCreateOptionsMenu runs and creates the Done and progress items.
        setHasOptionsMenu(true);

        LogManager.getInstance().log(LogLevel.VERBOSE,TAG,"onCreate");

        //set items array
        items = new CharSequence[]{
                getText(R.string.streamingipsettings_speed_16kbps),
                getText(R.string.streamingipsettings_speed_32kbps),
                getText(R.string.streamingipsettings_speed_64kbps),
                getText(R.string.streamingipsettings_speed_128kbps),
                getText(R.string.streamingipsettings_speed_256kbps)
        };

        //Separate Uplink and Downlink speeds
        RelativeLayout rlUplink = rootView.findViewById(R.id.rlStreamingUplink);
        RelativeLayout rlDownlink = rootView.findViewById(R.id.rlStreamingDownlink);
        tvUplinkValue = rootView.findViewById(R.id.tvUplinkValue);
        tvDownlinkValue = rootView.findViewById(R.id.tvDownlinkValue);

        rlUplink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayUplinkOptions();
            }
        });

        rlDownlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDownlinkOptions();
            }
        });

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // The Done item has an action view, so taps on it are forwarded here to
        // onOptionsItemSelected by hand.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_done: {
                if (settingsModified) {
                    // The progress item stays up until onSetSatelliteStreamingIPSpeedResponseEvent
                    // hides it.
                    showProgress(true);
                    //send request to set the streaming IP uplink and downlink speeds
                    SetSatelliteStreamingIPSpeedRequest.broadband settings = new SetSatelliteStreamingIPSpeedRequest.broadband();
                    settings.uplinkspeed = upLinkSpeed;
                    settings.downlinkspeed = downLinkSpeed;

                    APIManager.request(new SetSatelliteStreamingIPSpeedRequest(
                            new APIRequest.header(API.SETSATELLITESTREAMINGIPSPEEDSETTING_REQUEST,1)
                            , settings));

                }else {
                    // With nothing modified, Done returns to the admin screen without sending a
                    // request.
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                }

                    return true;

            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onResume");

        //Get transaction settings
        GetSatelliteStreamingIPSpeedSettingResponse settingsResponse = CioffiStatus.getSatelliteStreamingIPSpeedSettings();

        //Populate with existing data
        if (settingsResponse.broadband != null) {
            updateIPSpeeds(settingsResponse.broadband.uplinkspeed, settingsResponse.broadband.downlinkspeed);
        }

        APIRequest settingsRequest = new APIRequest(
                new APIRequest.header(API.GETSATELLITESTREAMINGIPSPEEDSETTING_REQUEST,1)
        );
        // The answer arrives in onGetSatelliteStreamingIPSpeedResponseEvent and replaces the
        // cached values shown above.
        APIManager.request(settingsRequest);

    }

    /**
     * Stores both indexes first, then maps each one to its label. A value outside 0–4 leaves the
     * items[4] label: for example, a downlink of 7 displays items[4], while downLinkSpeed keeps 7
     * and Done would send 7.
     */
    private void updateIPSpeeds(int uplink, int downlink){

        CharSequence downlinkText = items[4];
        CharSequence uplinkText = items[4];

        //Save uplink, downlink values
        upLinkSpeed = uplink;
        downLinkSpeed = downlink;

        //Compute for displayed downlink text
        switch (this.downLinkSpeed) {
            case 0: {
                downlinkText = items[0];
                break;
            }
            case 1: {
                downlinkText = items[1];
                break;
            }
            case 2: {
                downlinkText = items[2];
                break;
            }
            case 3: {
                downlinkText = items[3];
                break;
            }
            case 4: {
                downlinkText = items[4];
                break;
            }
        }

        // The text view is null before onCreateView, in which case only the stored indexes change.
        if (tvDownlinkValue != null) {
            tvDownlinkValue.setText(downlinkText);
            // An unknown uplink value keeps the default text
            uplinkText = items[4];
        }

        //Compute for displayed uplink text
        switch (this.upLinkSpeed) {
            case 0: {
                uplinkText = items[0];
                break;
            }
            case 1: {
                uplinkText = items[1];
                break;
            }
            case 2: {
                uplinkText = items[2];
                break;
            }
            case 3: {
                uplinkText = items[3];
                break;
            }
            case 4: {
                uplinkText = items[4];
                break;
            }
        }

        if (tvUplinkValue != null) {
            tvUplinkValue.setText(uplinkText);
        }

    }

    private void showProgress(boolean bool){

        // A null menuActionProgress means the menu has not been created yet, so calls made before
        // then do nothing.
        if (menuActionProgress != null) {
            if (bool) {
                menuActionDone.setVisible(false);
                menuActionProgress.setVisible(true);

            } else {
                menuActionDone.setVisible(true);
                menuActionProgress.setVisible(false);

            }
        }
    }

    private void onBackPressed(){

        // The back event is acted on only while this fragment is the one shown on screen.
        if (getUserVisibleHint() && isVisible()) {

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");
                // Returns to the admin screen only if the user confirms, dropping the unsent speed
                // changes.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(
                                new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                });

            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }

        }

    }

    /**
     * Pre-checks the current downlink. The tapped position is passed together with the unchanged
     * uplink, so only the downlink changes.
     */
    private void displayDownlinkOptions() {
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, downLinkSpeed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingsModified = true;
                        updateIPSpeeds(upLinkSpeed, which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Mirrors the downlink dialog: the tapped position replaces the uplink, and the downlink is
     * passed through unchanged.
     */
    private void displayUplinkOptions() {
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, upLinkSpeed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingsModified = true;
                        updateIPSpeeds(which, downLinkSpeed);
                        dialog.dismiss();
                    }
                })
                .show();
    }


    //region EVENTS
    //####################################
    //EVENTS

    @org.greenrobot.eventbus.Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event){

        // Delivery may happen off the main thread, so the UI work is posted to it; getActivity()
        // must be non-null when the event arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onGetSatelliteStreamingIPSpeedResponseEvent(GetSatelliteStreamingIPSpeedResponseEvent event){
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received GetSatelliteStreamingIPSpeedResponseEvent: "+event.getSatelliteStreamingIPSpeedSettingResponse.toString());

        // The cache is updated before the broadband check, so even a response without speeds
        // replaces the cached one.
        CioffiStatus.setSatelliteStreamingIPSpeedSettings(event.getSatelliteStreamingIPSpeedSettingResponse);

        if (event.getSatelliteStreamingIPSpeedSettingResponse.broadband != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateIPSpeeds(event.getSatelliteStreamingIPSpeedSettingResponse.broadband.uplinkspeed,
                            event.getSatelliteStreamingIPSpeedSettingResponse.broadband.downlinkspeed);
                }
            });
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSetSatelliteStreamingIPSpeedResponseEvent(SetSatelliteStreamingIPSpeedSettingResponseEvent event) {

        // On any result other than SUCCESS the cache is left unchanged, progress is hidden and a
        // general failure message is shown, keeping the user on this screen.
        if (event.getSatelliteStreamingIPSpeedSettingResponse.header.result == APIResult.SUCCESS) {

            CioffiStatus.setSatelliteStreamingIPSpeedSettings(event.getSatelliteStreamingIPSpeedSettingResponse);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });

            // Posted only after a successful save, so a failed request keeps the edited choices
            // for another attempt.
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));

        }else{

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(),
                            getString(R.string.error_alert_title),
                            getString(R.string.api_error_general_failure));
                }
            });
        }

    }

    //####################################
    //endregion

}
