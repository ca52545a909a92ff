/*
 * Keeps a toolbar of status icons in step with device state reported over the API: battery,
 * signal, network registration, voice, messaging, data, GNSS fix and system alerts.
 * updateStatusBar redraws the whole bar from values cached in CioffiStatus, or swaps the icons for
 * a title and a status icon when the TCP connection is down. Between full redraws, the EventBus
 * handlers receive events only between start and stop; they store some responses into CioffiStatus
 * and schedule the matching update method on the UI thread. Every update method gates its view
 * changes on the connection being up. updateCallAndDataModes fans out to the voice, messaging,
 * data and cellular-mode updates, which read further cached state.
 */
package garradex.cioffi;

import beam.cioffiapilib.api.APIResult;
import beam.cioffiapilib.connection.TCPConnectionState;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import beam.cioffiapilib.api.GetBatteryStatusResponse;
import beam.cioffiapilib.api.GetBroadbandDataStateResponse;
import beam.cioffiapilib.api.GetCallStatusResponse;
import beam.cioffiapilib.api.GetCellularDataStateResponse;
import beam.cioffiapilib.api.GetNetworkRegistrationStatusResponse;
import beam.cioffiapilib.api.GetSatelliteServiceModeResponse;
import beam.cioffiapilib.api.GetSignalStrengthResponse;
import beam.cioffiapilib.api.GetTestReportResponse;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetBatteryStatusResponseEvent;
import beam.cioffiapilib.events.GetBroadbandDataStateResponseEvent;
import beam.cioffiapilib.events.GetCallStatusResponseEvent;
import beam.cioffiapilib.events.GetCellularDataStateResponseEvent;
import beam.cioffiapilib.events.GetDataServiceResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseNotificationEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.GetRuntimeResultsResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.GetSignalStrengthResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.CallRestrictionStateChangedEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

/**
 * <h><b>CioffiStatusBar</b><h/>
 * <p>
 * Managing the status bar
 * <p/>
 */
public class CioffiStatusBar
{
    /**
     * Tag passed to LogManager with every log line written by this class.
     */
    private final static String TAG = CioffiStatusBar.class.getSimpleName();

    /**
     * Supplies string resources, the application context for Restrictions and CioffiStatus, and
     * runOnUiThread for scheduling view changes from event handlers.
     */
    private final Activity activity;
    private final Toolbar statusBar;
    /**
     * Answers hasCallAccess and hasMessagingAccess, which pick between the normal and restricted
     * voice and messaging icons.
     */
    private final Restrictions restrictions;

    /**
     * Looked up once from the toolbar in initializeIcons. They stay null when no toolbar was
     * given.
     */
    private ImageView ibStatusAlert, ibStatusBattery, ibStatusNetworkMode, ibStatusSignalStrength, ibStatusVoice, ibStatusMessaging, ibStatusData;

    private ImageView ivStatusIcon, ivGNSSStatus;
    private TextView tvStatusTitle;
    private TextView tvStatusBatteryPercent;

    /**
     * Constructor
     * @param tbStatusBar to customize
     * @param activity which will apply the customization
     */
    public CioffiStatusBar(Toolbar tbStatusBar, Activity activity)
    {
        this.activity = activity;
        this.statusBar = tbStatusBar;
        // The activity is dereferenced here, so it must be non-null; a null toolbar is tolerated.
        this.restrictions = new Restrictions(this.activity.getApplicationContext());
        // Runs after statusBar is assigned, because the lookups read it.
        initializeIcons();
    }

    /**
     * Find all the status bar icons
     */
    private void initializeIcons()
    {
        // With no toolbar, every view field stays null, and updateStatusBar later skips all work
        // because it checks the same field.
        if(statusBar != null)
        {
            ibStatusAlert = this.statusBar.findViewById(R.id.ibStatusAlert);
            ibStatusBattery = this.statusBar.findViewById(R.id.ibStatusBattery);
            tvStatusBatteryPercent = this.statusBar.findViewById(R.id.tvStatusBatteryPercent);
            ibStatusNetworkMode = this.statusBar.findViewById(R.id.ibStatusNetworkMode);
            ibStatusSignalStrength = this.statusBar.findViewById(R.id.ibStatusSignalStrength);
            ibStatusVoice = this.statusBar.findViewById(R.id.ibStatusVoice);
            ibStatusMessaging = this.statusBar.findViewById(R.id.ibStatusMessaging);
            ibStatusData = this.statusBar.findViewById(R.id.ibStatusData);
            ivStatusIcon = this.statusBar.findViewById(R.id.ivStatusIcon);
            ivGNSSStatus = this.statusBar.findViewById(R.id.ivGNSSStatus);
            tvStatusTitle = this.statusBar.findViewById(R.id.tvStatusTitle);
        }
    }

    /**
     * Change status bar state depending on current API state and info received from API
     */
    public void updateStatusBar()
    {
        // The connection state is logged before the toolbar check, so a line is written even when
        // no toolbar exists.
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Updating Status bar, API state: " + ConnectionManager.getConnectionState());
        if(statusBar != null)
        {
            // Connected: icons are shown and filled from the CioffiStatus cache. Any other state
            // calls showIcons(false), which hides the icons and shows the title and status icon
            // instead.
            if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
            {
                // Must come first: showIcons(true) makes the alert, voice and data icons visible,
                // and the calls below may hide them again depending on state.
                showIcons(true);
                updateBattery(CioffiStatus.getGetBatteryStatusResponse());
                updateSignalStrength(CioffiStatus.getSignalStrength());
                // Besides the network icon, this also sets the voice, messaging and data icons,
                // and through them the cellular mode and data status.
                updateCallAndDataModes(CioffiStatus.getNetworkRegistrationStatus(), CioffiStatus.getSatelliteServiceMode());
                // Only logs the cached call status; the voice icon is set by
                // updateCallAndDataModes when it falls through to updateCallStatus.
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Setting call status from cache to: " + CioffiStatus.getCallStatus().callstatus.value);
                updateSystemAlerts(CioffiStatus.getRuntimeReport());
                // Dereferences the cached GNSS response and its gnss member, so both must already
                // be cached.
                updateGNSSStatus(CioffiStatus.getGNSSInfoResponse().gnss.fix);
            }
            else
                showIcons(false);
        }
    }

    /**
     * Picks the voice icon and its content description from callstatus.value, with one set of
     * images when call access is allowed and a restricted set otherwise. It is reached only from
     * updateCallAndDataModes, after that method has decided the voice icon should be visible.
     */
    private void updateCallStatus(GetCallStatusResponse getCallStatusResponse)
    {
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            if(getCallStatusResponse != null)
            {
                if(getCallStatusResponse.callstatus != null)
                {
                    // Defaults applied when callstatus.value is outside 0 to 2: resource id 0 and
                    // an empty description are still passed to the voice icon below.
                    String message = "";
                    int resourceId = 0;
                    // Restrictions decides which of the two image sets applies; both sets use the
                    // same value mapping: 0 normal, 1 outgoing, 2 incoming.
                    if(restrictions.hasCallAccess())
                    {
                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Has call access, Setting call status to: " + getCallStatusResponse.callstatus.value);
                        switch(getCallStatusResponse.callstatus.value)
                        {
                            case 0:
                                resourceId = R.drawable.status_bar_satellite_voice_mode;
                                message = this.activity.getText(R.string.statusbar_voice_normal).toString();
                                break;
                            case 1:
                                resourceId = R.drawable.status_bar_satellite_voice_mode_outgoing;
                                message = this.activity.getText(R.string.statusbar_voice_outgoing).toString();
                                break;
                            case 2:
                                resourceId = R.drawable.status_bar_satellite_voice_mode_incoming;
                                message = this.activity.getText(R.string.statusbar_voice_incoming).toString();
                                break;
                        }
                    }
                    else
                    {
                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Does not have call access, Setting call status to: " + getCallStatusResponse.callstatus.value);
                        switch(getCallStatusResponse.callstatus.value)
                        {
                            case 0:
                                resourceId = R.drawable.status_bar_satellite_voice_mode_restricted_normal;
                                message = this.activity.getText(R.string.statusbar_voice_restricted).toString();
                                break;
                            case 1:
                                resourceId = R.drawable.status_bar_satellite_voice_mode_restricted_outgoing;
                                message = this.activity.getText(R.string.statusbar_voice_restricted_outgoing).toString();
                                break;
                            case 2:
                                resourceId = R.drawable.status_bar_satellite_voice_mode_restricted_incoming;
                                message = this.activity.getText(R.string.statusbar_voice_restricted_incoming).toString();
                                break;
                        }
                    }

                    if(this.activity != null)
                    {
                        // Java only lets the anonymous Runnable capture effectively final locals,
                        // and resourceId and message are reassigned above, so they are copied into
                        // final locals here.
                        final int callModeResId = resourceId;
                        final String contentDescription = message;
                        // When this already runs on the UI thread, as it does from the event
                        // handlers, Android's runOnUiThread executes the Runnable immediately
                        // instead of posting it.
                        this.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ibStatusVoice.setImageResource(callModeResId);
                                ibStatusVoice.setContentDescription(contentDescription);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Set the status bar alert image indicating existing system alerts
     * @param testReportResponse holding info to make a decision about the alert flag
     */
    private void updateSystemAlerts(GetTestReportResponse testReportResponse)
    {
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            // The alert shows when any one of the ten self-test fields equals 1. For example, all
            // fields 0 except wifiInterface = 1 gives true. A null response or null testresult
            // gives false, which hides the icon.
            boolean isAlertVisible = ((testReportResponse != null) && (testReportResponse.testresult != null) && (
                (testReportResponse.testresult.radommeTempSensors == 1) ||
                (testReportResponse.testresult.pcbTempSensors == 1) ||
                (testReportResponse.testresult.chargerFault == 1) ||
                (testReportResponse.testresult.batteryPresence == 1) ||
                (testReportResponse.testresult.batteryTempSensors == 1) ||
                (testReportResponse.testresult.cellularModem == 1) ||
                (testReportResponse.testresult.GNSSFeed == 1) ||
                (testReportResponse.testresult.satelliteTemperature == 1) ||
                (testReportResponse.testresult.satelliteModem == 1) ||
                (testReportResponse.testresult.wifiInterface == 1)
            ));

            if(isAlertVisible)
                ibStatusAlert.setVisibility(View.VISIBLE);
            else
                ibStatusAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Set status bar icons visibility according to generalStatus
     * @param generalStatus indicating whether status bar should be visible or not
     */
    private void showIcons(boolean generalStatus)
    {
        // True shows the device icons and hides the title and status icon; false does the reverse,
        // so exactly one of the two groups is visible.
        ibStatusAlert.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        ibStatusBattery.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        ibStatusNetworkMode.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        ibStatusSignalStrength.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        tvStatusBatteryPercent.setVisibility(generalStatus ? View.VISIBLE : View.GONE);

        // Inverted relative to the other lines: the title and status icon appear only when the
        // connection is not up.
        tvStatusTitle.setVisibility(generalStatus ? View.GONE : View.VISIBLE);
        ivStatusIcon.setVisibility(generalStatus ? View.GONE : View.VISIBLE);

        ibStatusVoice.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        ibStatusMessaging.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        ibStatusData.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
        ivGNSSStatus.setVisibility(generalStatus ? View.VISIBLE : View.GONE);
    }

    /**
     * Update Battery Icon according to received response
     * @param batteryStatusResponse holding values to choose which battery image should be displayed
     */
    private void updateBattery(GetBatteryStatusResponse batteryStatusResponse)
    {
        // Unpacks the battery fields for the overload below. The response and its battery member
        // are dereferenced before any connection check, so both must be non-null.
        updateBattery(batteryStatusResponse.battery.status, batteryStatusResponse.battery.charge, batteryStatusResponse.battery.present);
    }

    /**
     * Chooses the battery image, content description and percent text from the charging status,
     * the charge percentage and whether a battery is present.
     */
    private void updateBattery(int status, int chargepercent, boolean batteryPresence)
    {
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            if(ibStatusBattery != null)
            {
                // The image is chosen in priority order: a missing battery wins, then status 1 or
                // 4 shows the charging image, then status 0 shows the unknown image, and only then
                // does the charge percentage pick a level image.
                if(!batteryPresence)
                    ibStatusBattery.setImageResource(R.drawable.status_bar_battery_missing);
                else if(status == 1 || status == 4)
                    ibStatusBattery.setImageResource(R.drawable.status_bar_battery_charging);
                else
                {
                    if(status == 0)
                        ibStatusBattery.setImageResource(R.drawable.status_bar_battery_unknown);
                    else
                    {
                        // The ranges are contiguous and upper-bound inclusive. For example, 45
                        // fails <= 30, passes 30 < 45 <= 60 and shows battery_60. A value of 10 or
                        // below, including negatives, shows battery_10, and anything above 90
                        // shows battery_100.
                        if(chargepercent <= 10)
                            ibStatusBattery.setImageResource(R.drawable.status_bar_battery_10);
                        else if(10 < chargepercent && chargepercent <= 30)
                            ibStatusBattery.setImageResource(R.drawable.status_bar_battery_30);
                        else if(30 < chargepercent && chargepercent <= 60)
                            ibStatusBattery.setImageResource(R.drawable.status_bar_battery_60);
                        else if(60 < chargepercent && chargepercent <= 90)
                            ibStatusBattery.setImageResource(R.drawable.status_bar_battery_90);
                        else if(90 < chargepercent)
                            ibStatusBattery.setImageResource(R.drawable.status_bar_battery_100);
                    }
                }

                // Only status 1 selects the charging or not-present wording. Every other status,
                // including 4 and a missing battery, gets the plain charge-level text with the
                // percentage appended.
                if(status != 1)
                    ibStatusBattery.setContentDescription(activity.getString(R.string.about_item_battery_charge_level) + chargepercent + "%");
                else
                {
                    if(!batteryPresence)
                        ibStatusBattery.setContentDescription(activity.getString(R.string.statusbar_battery_not_present));
                    else
                        ibStatusBattery.setContentDescription(activity.getText(R.string.statusbar_battery_charging) + activity.getString(R.string.about_item_battery_charge_level) + chargepercent + "%");
                }
            }

            if(tvStatusBatteryPercent != null)
            {
                // The percentage text is hidden when no battery is present and re-shown otherwise,
                // so it recovers when a battery returns.
                if(!batteryPresence)
                    tvStatusBatteryPercent.setVisibility(View.GONE);
                else
                {
                    tvStatusBatteryPercent.setVisibility(View.VISIBLE);
                    // For example, a charge of 72 is shown as "72%".
                    String percentage = String.valueOf(chargepercent) + "%";
                    tvStatusBatteryPercent.setText(percentage);
                }
            }
        }
    }

    /**
     * Update signal bars icon according to received response
     * @param signalStrengthResponse holding values to choose which signal bar image should be displayed
     */
    private void updateSignalStrength(GetSignalStrengthResponse signalStrengthResponse)
    {
        // Sets the signal-bars image and description from a level between 0 and 5.
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            // Stays 0 when the response carries neither a satellite nor a cellular block, so the
            // level 0 image is shown.
            int signalStrength = 0;

            // A missing view or response returns without touching the icon. A satellite reading
            // takes precedence over a cellular one when both are present.
            if(ibStatusSignalStrength == null || signalStrengthResponse == null)
                return;
            else if(signalStrengthResponse.satellite != null)
                signalStrength = signalStrengthResponse.satellite.signal;
            else if(signalStrengthResponse.cellular != null)
                signalStrength = signalStrengthResponse.cellular.signal;


            // Levels outside 0 to 5 match no case and leave the previous image in place.
            switch(signalStrength)
            {
                case 0:
                    ibStatusSignalStrength.setImageResource(R.drawable.status_bar_signal_strength_0);
                    ibStatusSignalStrength.setContentDescription(activity.getText(R.string.statusbar_signal_strength_level_0));
                    break;
                case 1:
                    ibStatusSignalStrength.setImageResource(R.drawable.status_bar_signal_strength_1);
                    ibStatusSignalStrength.setContentDescription(activity.getText(R.string.statusbar_signal_strength_level_1));
                    break;
                case 2:
                    ibStatusSignalStrength.setImageResource(R.drawable.status_bar_signal_strength_2);
                    ibStatusSignalStrength.setContentDescription(activity.getText(R.string.statusbar_signal_strength_level_2));
                    break;
                case 3:
                    ibStatusSignalStrength.setImageResource(R.drawable.status_bar_signal_strength_3);
                    ibStatusSignalStrength.setContentDescription(activity.getText(R.string.statusbar_signal_strength_level_3));
                    break;
                case 4:
                    ibStatusSignalStrength.setImageResource(R.drawable.status_bar_signal_strength_4);
                    ibStatusSignalStrength.setContentDescription(activity.getText(R.string.statusbar_signal_strength_level_4));
                    break;
                case 5:
                    ibStatusSignalStrength.setImageResource(R.drawable.status_bar_signal_strength_5);
                    ibStatusSignalStrength.setContentDescription(activity.getText(R.string.statusbar_signal_strength_level_5));
                    break;
            }
        }
    }

    /**
     * Update network mode, call, messaging and data icons according to received responses
     * @param getNetworkRegistrationStatusResponse holding registration status and active module
     * @param getSatelliteServiceModeResponse holding state of satellite
     */
    private void updateCallAndDataModes(final GetNetworkRegistrationStatusResponse getNetworkRegistrationStatusResponse, final GetSatelliteServiceModeResponse getSatelliteServiceModeResponse)
    {
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            // The registration response, its connection and its registration members must be
            // non-null, because they are dereferenced unconditionally.
            final int networkConnectionModule = getNetworkRegistrationStatusResponse.connection.module;
            int networkConnectionStatus = getNetworkRegistrationStatusResponse.registration.status;
            // The satellite service mode is read only when module is 0 (satellite); otherwise -1
            // is used, a value no later branch compares against. For example, module 1 gives -1,
            // so only the module checks decide voice, messaging and data.
            int satelliteServiceModeStatus = networkConnectionModule == 0 ? getSatelliteServiceModeResponse.service.mode : -1;
            //Network Connection Mode
            if(networkConnectionModule == 0)
            {
                // Satellite network icon by registration status. Module values other than 0 and 1
                // match neither branch and leave the network icon unchanged.
                switch(networkConnectionStatus)
                {
                    case 0:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_network_unavailable);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.dashboard_network_registration_unknown));
                        break;
                    // Statuses 1, 11, 13 and 14 all render as registering.
                    case 1:
                    case 11:
                    case 13:
                    case 14:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_registering);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registering));
                        break;
                    case 2:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_network);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registered_home));
                        break;
                    case 3:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_network);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registered_roaming));
                        break;
                    case 4:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_network_error);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registration_denied));
                        break;
                    // Statuses 5, 6, 7, 8 and 10 leave the network icon as it was; the voice
                    // switch below treats the same set the same way.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        break;
                    // Status 9 shows the shared switching image, which is also used in the
                    // cellular branch.
                    case 9:
                        ibStatusNetworkMode.setImageResource(R.drawable.dashboard_when_switching_between_satellite_cellular_modems);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_switching));
                        break;
                    case 12:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_network_error);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registration_failed));
                        break;
                    // Unlisted statuses show the unavailable image with the registration-denied
                    // description.
                    default:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_modem_satellite_network_unavailable);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registration_denied));
                        break;
                }
            }
            else if(networkConnectionModule == 1)
            {
                // Cellular network icon by registration status. For statuses 0, 2, 3 and 4,
                // updateCellularConnectionMode runs right after the icon is set and may overwrite
                // it with a 3G or 4G image, so the order matters.
                switch(networkConnectionStatus)
                {
                    case 0:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_icon_unregistered);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.dashboard_network_registration_unknown));
                        updateCellularConnectionMode(CioffiStatus.getCellularDataState());
                        break;
                    // These statuses do not call updateCellularConnectionMode here, but the data
                    // section below calls it on cellular anyway. It changes the icon only when the
                    // cached registration status is 2 or 3.
                    case 1:
                    case 11:
                    case 13:
                    case 14:
                        ibStatusNetworkMode.setImageResource(R.drawable.dashboard_status_bar_registering_cellular_network);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registering));
                        break;
                    case 2:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_icon);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registered_home));
                        updateCellularConnectionMode(CioffiStatus.getCellularDataState());
                        break;
                    case 3:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_icon);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registered_roaming));
                        updateCellularConnectionMode(CioffiStatus.getCellularDataState());
                        break;
                    case 4:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_icon_error);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registration_denied));
                        updateCellularConnectionMode(CioffiStatus.getCellularDataState());
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        break;
                    case 9:
                        ibStatusNetworkMode.setImageResource(R.drawable.dashboard_when_switching_between_satellite_cellular_modems);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_switching));
                        break;
                    case 12:
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_icon_error);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.networkconnection_status_registration_failed));
                        break;
                    // Unknown statuses are logged at debug level and shown as unregistered.
                    default:
                        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Unknown registration event: " + networkConnectionStatus);
                        ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_icon_unregistered);
                        ibStatusNetworkMode.setContentDescription(activity.getText(R.string.dashboard_network_registration_unknown));
                        break;
                }
            }

            //Hide call icon on cellular or in satellite service modes 1, 3 and 4
            if(networkConnectionModule == 1 || satelliteServiceModeStatus == 1 || satelliteServiceModeStatus == 4 || satelliteServiceModeStatus == 3)
                ibStatusVoice.setVisibility(View.GONE);
            else
            {
                //set call status icon according to registration and call state
                ibStatusVoice.setVisibility(View.VISIBLE);

                // The voice icon is visible at this point; its image comes from the registration
                // status, or from the call status when registration allows calls.
                switch(networkConnectionStatus)
                {
                    // Registration denied (4), switching (9) and failed (12) all show the
                    // calls-unavailable image, regardless of the call state.
                    case 4:
                    case 9:
                    case 12:
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ibStatusVoice.setImageResource(R.drawable.status_bar_phone_status_call_services_unavailable_in_current_mode);
                                ibStatusVoice.setContentDescription(activity.getText(R.string.dialpad_text_calls_unavailable));
                            }
                        });
                        break;
                    // These statuses keep whatever voice image was set last.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        break;
                    // Every other status, including the registered ones, shows the call-state
                    // image with call-access restrictions applied.
                    default:
                        updateCallStatus(CioffiStatus.getCallStatus());
                        break;
                }
            }

            //Set Messaging Icon: unavailable on satellite outside service mode 0, otherwise depending on access
            if(networkConnectionModule == 0 && satelliteServiceModeStatus != 0)
            {
                // Module 0 with a service mode other than 0 shows messaging as unavailable.
                // Cellular (service mode -1) never matches this condition and goes on to the
                // access check.
                ibStatusMessaging.setImageResource(R.drawable.status_bar_message_status_messaging_unavailable);
                ibStatusMessaging.setContentDescription(activity.getText(R.string.statusbar_messaging_unavailable));
            }
            else if(restrictions.hasMessagingAccess())
            {
                ibStatusMessaging.setImageResource(R.drawable.status_bar_messaging_icon);
                ibStatusMessaging.setContentDescription(activity.getText(R.string.statusbar_messaging_normal));
            }
            else
            {
                ibStatusMessaging.setImageResource(R.drawable.status_bar_messaging_restricted_icon);
                ibStatusMessaging.setContentDescription(activity.getText(R.string.statusbar_messaging_restricted));
            }

            //Show data icon only on cellular or in satellite service modes 1 and 4
            if(networkConnectionModule == 1 || satelliteServiceModeStatus == 1 || satelliteServiceModeStatus == 4)
            {
                // Cellular refreshes the 3G/4G network icon and then the data icon. Satellite
                // modes 1 and 4 go straight to the broadband data state.
                ibStatusData.setVisibility(View.VISIBLE);
                if(networkConnectionModule == 1)
                    updateCellularConnectionMode(CioffiStatus.getCellularDataState());
                else
                    updateDataStatus(CioffiStatus.getBroadbandDataState());
            }
            else
            {
                // Satellite modes other than 1 and 4, and modules other than 0 or 1, hide the data
                // icon.
                ibStatusData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update datastatus icon depending on broadband data state
     * @param broadbandDataState holding state of data and detailed information about data state per module
     */
    private void updateDataStatus(GetBroadbandDataStateResponse broadbandDataState)
    {
        // Picks the data image from the data-service mode of the active module and the broadband
        // data mode.
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            if(ibStatusData != null)
            {
                // The module is taken from the cached registration, not from a parameter, so
                // CioffiStatus must hold the current registration before this runs.
                if(CioffiStatus.getNetworkRegistrationStatus().connection.module == 0)
                {
                    // Satellite data counts as enabled when dataservice is 1 or 2; any other value
                    // shows the restricted image.
                    if(CioffiStatus.getDataServiceModes().satellite.dataservice == 1 || CioffiStatus.getDataServiceModes().satellite.dataservice == 2)
                    {
                        // The broadband mode from the argument selects the image: 0 standard IP, 1
                        // streaming IP, anything else unavailable.
                        switch(broadbandDataState.broadband.mode)
                        {
                            case 0:
                                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to on from Satellite");
                                ibStatusData.setImageResource(R.drawable.status_bar_satellite_streaming_normal);
                                ibStatusData.setContentDescription(activity.getText(R.string.dashboard_data_mode_standard_ip));
                                break;

                            case 1:
                                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to streaming from Satellite");
                                ibStatusData.setImageResource(R.drawable.status_bar_satellite_streaming_ip_data);
                                ibStatusData.setContentDescription(activity.getText(R.string.dashboard_data_mode_streaming_ip_mode));
                                break;

                            default:
                                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to off from Satellite");
                                ibStatusData.setImageResource(R.drawable.status_bar_data_unavailable);
                                ibStatusData.setContentDescription(activity.getText(R.string.statusbar_data_services_unavailable));
                                break;
                        }
                    }
                    else
                    {
                        // Data services are present but not enabled for satellite, so the
                        // restricted image is shown with the unlock title as its description.
                        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to restricted from Satellite");
                        ibStatusData.setImageResource(R.drawable.status_bar_data_status_data_services_available_but_currently_restricted);
                        ibStatusData.setContentDescription(activity.getText(R.string.restrictions_title_data_unlock));
                    }
                }
                else
                {
                    // Cellular accepts only dataservice 1; every other value shows the restricted
                    // image.
                    if(CioffiStatus.getDataServiceModes().cellular.dataservice == 1)
                    {
                        // The cellular branch reads the cached broadband state rather than the
                        // argument: mode 0 shows data on, any other mode shows it inactive.
                        if(CioffiStatus.getBroadbandDataState().broadband.mode == 0)
                        {
                            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to on from Cellular");
                            ibStatusData.setImageResource(R.drawable.status_bar_satellite_streaming_normal);
                            ibStatusData.setContentDescription(activity.getText(R.string.dashboard_data_mode_standard_ip));
                        }
                        else
                        {
                            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to off from Cellular");
                            ibStatusData.setImageResource(R.drawable.status_bar_data_unavailable);
                            ibStatusData.setContentDescription(activity.getText(R.string.dashboard_data_mode_data_inactive));
                        }
                    }
                    else
                    {
                        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Setting data icon to restricted from Cellular");
                        ibStatusData.setImageResource(R.drawable.status_bar_data_status_data_services_available_but_currently_restricted);
                        ibStatusData.setContentDescription(activity.getText(R.string.restrictions_title_data_unlock));
                    }
                }
            }
        }
    }

    /**
     * Update cellular data icon
     * @param getCellularDataStateResponse holding state of cellular to decide whether to show 3g or 4g
     */
    private void updateCellularConnectionMode(GetCellularDataStateResponse getCellularDataStateResponse)
    {
        // Overlays the cellular network icon with a 3G or 4G image, then refreshes the data icon.
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            // Only the switch is guarded by the null check; the data refresh below runs either
            // way.
            if(ibStatusNetworkMode != null)
                switch(getCellularDataStateResponse.broadband.mode)
                {
                    // Broadband mode 1 shows 3G and mode 2 shows 4G, each only when the cached
                    // registration status is 2 or 3 (home or roaming). Otherwise the registration
                    // image set earlier stays.
                    case 1:
                        if(CioffiStatus.getNetworkRegistrationStatus().registration.status == 2 || CioffiStatus.getNetworkRegistrationStatus().registration.status == 3)
                        {
                            ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_3g_data);
                            ibStatusNetworkMode.setContentDescription(activity.getText(R.string.dashboard_data_mode_3g));
                        }
                        break;
                    case 2:
                        if(CioffiStatus.getNetworkRegistrationStatus().registration.status == 2 || CioffiStatus.getNetworkRegistrationStatus().registration.status == 3)
                        {
                            ibStatusNetworkMode.setImageResource(R.drawable.status_bar_cellular_4g_data);
                            ibStatusNetworkMode.setContentDescription(activity.getText(R.string.dashboard_data_mode_4g));
                        }
                        break;
                    default:
                        //Do nothing, not a 4g/3g cellular
                }
            // The data icon is refreshed from the cached broadband state after any network-icon
            // change.
            updateDataStatus(CioffiStatus.getBroadbandDataState());
        }
    }


    /**
     * Update GPS image according to current fix state
     * @param fix state, 0:NotSeen, 1:NoFix, 2:2D Fix, 3:3D Fix
     */
    private void updateGNSSStatus(int fix)
    {
        // Fix values 0 to 3 map to not seen, no fix, 2D fix and 3D fix; any other value leaves the
        // GNSS image unchanged.
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
        {
            switch(fix)
            {
                case 0:
                    ivGNSSStatus.setImageResource(R.drawable.gps_not_seen);
                    ivGNSSStatus.setContentDescription(activity.getText(R.string.gnss_fix_not_seen));
                    break;
                case 1:
                    ivGNSSStatus.setImageResource(R.drawable.gps_no_fix);
                    ivGNSSStatus.setContentDescription(activity.getText(R.string.gnss_fix_no_fix));
                    break;
                case 2:
                    ivGNSSStatus.setImageResource(R.drawable.gps_2d_fix);
                    ivGNSSStatus.setContentDescription(activity.getText(R.string.gnss_fix_twod));
                    break;
                case 3:
                    ivGNSSStatus.setImageResource(R.drawable.gps_3d_fix);
                    ivGNSSStatus.setContentDescription(activity.getText(R.string.gnss_fix_threed));
                    break;
            }
        }
    }

    /**
     * The handlers below receive events only after this registration. The isRegistered check keeps
     * a second start from registering twice.
     */
    public void start()
    {
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Pairs with start; calling it when not registered does nothing.
     */
    public void stop()
    {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so the handlers pass their
     * view work to runOnUiThread. The restrictions response is stored first because the rebuild
     * below reads it through Restrictions.
     */
    @Subscribe
    public void onGetAccessRestrictionsResponseEvent(final GetAccessRestrictionsResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetAccessRestrictionsResponseEvent: " + event.getAccessRestrictionsResponse.toString());
        // Stored before scheduling, so the Runnable's rebuild of the voice, messaging and data
        // icons sees the new restrictions.
        CioffiStatus.setAccessRestrictionsResponse(activity.getApplicationContext(), event.getAccessRestrictionsResponse);
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateCallAndDataModes(CioffiStatus.getNetworkRegistrationStatus(), CioffiStatus.getSatelliteServiceMode());
                }
            });
    }

    @Subscribe
    public void onUnlockRestrictionResponseEvent(final UnlockRestrictionResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received UnlockRestrictionResponseEvent: " + event.unlockRestrictionResponse.toString());
        // Only a successful unlock changes anything; a failed one is just logged.
        if(event.unlockRestrictionResponse.header.result == APIResult.SUCCESS)
        {
            if(activity != null)
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Unlike the access-restrictions handler, the cache is updated inside the
                        // Runnable, on the UI thread, immediately before the rebuild that reads
                        // it.
                        CioffiStatus.updateRestrictions(activity.getApplicationContext(), event.unlockRestrictionResponse);
                        updateCallAndDataModes(CioffiStatus.getNetworkRegistrationStatus(), CioffiStatus.getSatelliteServiceMode());
                    }
                });
        }
    }

    @Subscribe
    public void onGetNetworkRegistrationResponseEvent(final GetNetworkRegistrationResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetNetworkRegistrationResponseEvent: " + event.getNetworkRegistrationStatusResponse);
        // A response without a registration block is dropped, because updateCallAndDataModes
        // dereferences it.
        if(event.getNetworkRegistrationStatusResponse != null && event.getNetworkRegistrationStatusResponse.registration != null)
        {
            // Cached first, because updateDataStatus and updateCellularConnectionMode read the
            // registration from CioffiStatus rather than from the event.
            CioffiStatus.setNetworkRegistrationStatus(activity.getApplicationContext(), event.getNetworkRegistrationStatusResponse);
            if(activity != null)
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The event's response is passed directly; the cached copy holds the same
                        // response, since it was stored just above.
                        updateCallAndDataModes(event.getNetworkRegistrationStatusResponse, CioffiStatus.getSatelliteServiceMode());
                    }
                });
        }
    }

    @Subscribe
    public void onGetSignalStrengthResponseEvent(final GetSignalStrengthResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetSignalStrengthResponseEvent: " + event.getSignalStrengthResponse);
        // A null response is ignored; otherwise it is cached and then drawn.
        if(event.getSignalStrengthResponse != null)
        {
            CioffiStatus.setSignalStrength(event.getSignalStrengthResponse);
            if(activity != null)
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSignalStrength(event.getSignalStrengthResponse);
                    }
                });
        }
    }

    @Subscribe
    public void onGetSatelliteServiceModeResponseEvent(final GetSatelliteServiceModeResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetSatelliteServiceModeResponseEvent: " + event.getSatelliteServiceModeResponse.toString());
        // Only a successful response triggers a redraw and the follow-up event.
        if(event.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS)
        {
            if(activity != null)
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The event's service mode is passed straight in without being written to
                        // CioffiStatus here.
                        updateCallAndDataModes(CioffiStatus.getNetworkRegistrationStatus(), event.getSatelliteServiceModeResponse);
                    }
                });
            // Posted right after scheduling the redraw, without waiting for it, so subscribers to
            // CallRestrictionStateChangedEvent may run before the icons change.
            EventBus.getDefault().post(new CallRestrictionStateChangedEvent());
        }
    }

    @Subscribe
    public void onGetBatteryStatusResponseEvent(final GetBatteryStatusResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetBatteryStatusResponseEvent: " + event.getBatteryStatusResponse.toString());
        // The battery response is drawn without being stored in CioffiStatus here.
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateBattery(event.getBatteryStatusResponse);
                }
            });
    }

    @Subscribe
    public void onGetSatelliteDataStateResponseEvent(final GetBroadbandDataStateResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.ERROR, TAG, "received onGetSatelliteDataStateResponseEvent: " + event.toString());
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The event's broadband state is used only on the satellite path; the cellular
                    // path of updateDataStatus reads the cached state instead.
                    updateDataStatus(event.getBroadbandDataStateResponse);
                }
            });
    }

    @Subscribe
    public void onGetCellularDataStateResponseEvent(final GetCellularDataStateResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.ERROR, TAG, "received onGetCellularDataStateResponseEvent: " + event.toString());
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Passes the event's cellular data state, which then cascades into a data-icon
                    // refresh from the cached broadband state.
                    updateCellularConnectionMode(event.getCellularDataStateResponse);
                }
            });
    }

    @Subscribe
    public void onGetRuntimeResultsResponseEvent(final GetRuntimeResultsResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.ERROR, TAG, "received onGetRuntimeResultsResponseEvent: " + event.toString());
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null report or null test result hides the alert icon.
                    updateSystemAlerts(event.getTestReportResponse);
                }
            });
    }

    @Subscribe
    public void onGetCallStatusResponseEvent(final GetCallStatusResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.ERROR, TAG, "received onGetCallStatusResponseEvent: " + event.toString());
        // Cached before the redraw, because updateCallAndDataModes reaches updateCallStatus
        // through CioffiStatus.getCallStatus rather than through the event.
        CioffiStatus.setCallStatus(event.getCallStatusResponse);
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateCallAndDataModes(CioffiStatus.getNetworkRegistrationStatus(), CioffiStatus.getSatelliteServiceMode());
                }
            });
    }

    @Subscribe
    public void onGetGNSSInfoResponseNotificationEvent(final GetGNSSInfoResponseNotificationEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetGNSSInfoResponseNotificationEvent: " + event.getGNSSInfoResponse);
        // The fix is drawn only when an activity exists, the response is non-null and its header
        // result is SUCCESS.
        if(activity != null)
            if(event.getGNSSInfoResponse != null)
                if(event.getGNSSInfoResponse.header.result == APIResult.SUCCESS)
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateGNSSStatus(event.getGNSSInfoResponse.gnss.fix);
                        }
                    });
    }

    @Subscribe
    public void onGetGPSInfoResponseEvent(final GetGNSSInfoResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetGPSInfoResponseEvent: " + event.getGNSSInfoResponse.toString());
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Unlike the notification handler, the fix is passed on without checking the
                    // response or its header result.
                    updateGNSSStatus(event.getGNSSInfoResponse.gnss.fix);
                }
            });
    }

    @Subscribe
    public void onGetDataServiceResponseEvent(final GetDataServiceResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetDataServiceResponseEvent: " + event.getDataServiceResponse.toString());
        // Cached first, because updateDataStatus reads the data-service modes from CioffiStatus;
        // the broadband state it uses also comes from the cache.
        CioffiStatus.setDataServiceMode(event.getDataServiceResponse);
        if(activity != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateDataStatus(CioffiStatus.getBroadbandDataState());
                }
            });
    }

}
