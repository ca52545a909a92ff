/*
 * Keeps the latest response for each device status query in private static fields, one cached
 * object per query, with no history. Each getter builds a default object the first time it is read
 * while its field is still null, so callers always receive a non-null object with its nested
 * sections filled in. Most setters just replace the cached reference. The access restriction and
 * SIM status setters instead merge field by field into the cached object, and several setters also
 * send follow-up API requests, refresh the SIP connection, post EventBus alerts or reset the
 * alert-tracking fields in SmartSwitchingUtils. Every method is static synchronized, so all of
 * them share the class lock, but callers get the cached objects themselves and can change them.
 */
package garradex.cioffi;

import garradex.buslogic.sip.SIPConnectionState;
import android.content.Context;
import android.util.Log;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetAccessRestrictionsResponse;
import beam.cioffiapilib.api.GetAutomaticSAPAActivationResponse;
import beam.cioffiapilib.api.GetBatteryStatusResponse;
import beam.cioffiapilib.api.GetBroadbandDataStateResponse;
import beam.cioffiapilib.api.GetCallStatusResponse;
import beam.cioffiapilib.api.GetCellularDataStateResponse;
import beam.cioffiapilib.api.GetDataServiceResponse;
import beam.cioffiapilib.api.GetDataUsageResponse;
import beam.cioffiapilib.api.GetGNSSInfoResponse;
import beam.cioffiapilib.api.GetLogLevelResponse;
import beam.cioffiapilib.api.GetManualSAPAStateResponse;
import beam.cioffiapilib.api.GetNetworkRegistrationStatusResponse;
import beam.cioffiapilib.api.GetNetworkSelectionModeResponse;
import beam.cioffiapilib.api.GetNetworkServiceProviderResponse;
import beam.cioffiapilib.api.GetRestrictionSettingsResponse;
import beam.cioffiapilib.api.GetSIMStatusResponse;
import beam.cioffiapilib.api.GetSatelliteDataModeSettingResponse;
import beam.cioffiapilib.api.GetSatelliteServiceModeResponse;
import beam.cioffiapilib.api.GetSatelliteStreamingIPSpeedSettingResponse;
import beam.cioffiapilib.api.GetSignalStrengthResponse;
import beam.cioffiapilib.api.GetSystemTemperaturesResponse;
import beam.cioffiapilib.api.GetTestReportResponse;
import beam.cioffiapilib.api.GetUnreadMessageCountResponse;
import beam.cioffiapilib.api.GetVersionResponse;
import beam.cioffiapilib.api.GetWifiSettingsResponse;
import beam.cioffiapilib.api.UnlockRestrictionResponse;
import beam.cioffiapilib.connection.ConnectionManager;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.CallRestrictionStateChangedEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.Messaging;
import garradex.buslogic.sip.SIPProxy;
import garradex.buslogic.smartswitching.SmartSwitchingUtils;
import garradex.cioffi.utils.CioffiUtils;

/**
 * Caches the latest known device status responses, with defaults
 * for values not yet received. Does not keep history.
 */
public class CioffiStatus {

    /**
     * Log tag passed to every LogManager call in this class.
     */
    private static final String TAG = CioffiStatus.class.getSimpleName();
    /**
     * Each cache stays null until its setter stores a response or its getter builds a default. A
     * setter given null clears the cache, so the next getter call rebuilds the default, except
     * where a setter checks for null.
     */
    private static GetNetworkSelectionModeResponse getNetworkSelectionModeResponse;
    private static GetAccessRestrictionsResponse accessRestrictionsResponse;
    private static GetNetworkRegistrationStatusResponse getNetworkRegistrationStatusResponse;
    private static GetSignalStrengthResponse getSignalStrengthResponse;
    private static GetSatelliteServiceModeResponse getSatelliteServiceModeResponse;
    private static GetNetworkServiceProviderResponse getNetworkServiceProviderResponse;
    private static GetBatteryStatusResponse getBatteryStatusResponse;
    private static GetSatelliteDataModeSettingResponse getSatelliteDataModeSettingResponse;
    private static GetRestrictionSettingsResponse getRestrictionSettingsResponse;
    private static GetSatelliteStreamingIPSpeedSettingResponse mGetSatelliteStreamingIPSpeedSettingResponse;
    private static GetCellularDataStateResponse mGetCellularDataStateResponse;
    private static GetWifiSettingsResponse getWifiSettingsResponse;
    private static GetAutomaticSAPAActivationResponse getAutomaticSAPAActivationResponse;
    private static GetManualSAPAStateResponse getManualSAPAStateResponse;
    private static GetSystemTemperaturesResponse mGetSystemTemperaturesResponse;
    private static GetLogLevelResponse getLogLevelResponse;
    private static GetDataUsageResponse getDataUsageResponse;
    /**
     * POST results and the runtime report share the response type but are cached in two separate
     * fields, each with its own getter and setter.
     */
    private static GetTestReportResponse getPOSTResultsResponse;
    private static GetTestReportResponse getTestReportResponse;
    private static GetSIMStatusResponse getSIMStatusResponse;
    private static GetCallStatusResponse getCallStatusResponse;
    private static GetDataServiceResponse getDataServiceResponse;
    private static GetUnreadMessageCountResponse getUnreadMessageCountResponse;
    private static GetVersionResponse getVersionResponse;
    private static GetGNSSInfoResponse getGNSSInfoResponse;
    private static GetBroadbandDataStateResponse getBroadbandDataStateResponse;

    /**
     * The first read stores a default whose network.mode is 2 and keeps it, so later reads return
     * that same instance until setNetworkSelectionMode replaces it.
     */
    public synchronized static GetNetworkSelectionModeResponse getNetworkSelectionMode() {
        if (getNetworkSelectionModeResponse == null) {
            getNetworkSelectionModeResponse = new GetNetworkSelectionModeResponse();
            getNetworkSelectionModeResponse.network = new GetNetworkSelectionModeResponse.network();
            getNetworkSelectionModeResponse.network.mode = 2;
        }
        return getNetworkSelectionModeResponse;
    }

    /**
     * Replaces the whole cached reference. Passing null makes the next getNetworkSelectionMode
     * call rebuild the mode-2 default.
     */
    public synchronized static void setNetworkSelectionMode(GetNetworkSelectionModeResponse getNetworkSelectionModeResponse) {
        CioffiStatus.getNetworkSelectionModeResponse = getNetworkSelectionModeResponse;
    }

    /**
     * Check if calls are allowed
     *
     * @return true if calls are allowed, false otherwise
     */
    public synchronized static boolean isCallsAvailable() {

        // The log message calls the registration and service-mode getters, so it can create their
        // default caches before the return statement reads them.
        LogManager.getInstance().log(Log.VERBOSE, TAG, "isCallsAvailable: \n" +
                "SIPConnection: " + SIPProxy.getConnectionState() + "\n" +
                "Network: " + getNetworkRegistrationStatus().connection.module + "\n" +
                "Service: " + getSatelliteServiceMode().service.mode + "\n" +
                "User: " + SIPProxy.getUser());

        // All three checks must hold: SIP connected, module 0 and service mode 0. On fresh state
        // the defaults are module 0 and service mode -1, so this returns false even with SIP
        // connected until a service mode of 0 is stored through setSatelliteServiceMode.
        return (SIPProxy.getConnectionState() == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED) &&
                getNetworkRegistrationStatus().connection.module == 0 &&
                getSatelliteServiceMode().service.mode == 0;
    }

    /**
     * @return true if connected and messaging is possible on the current network
     */
    public synchronized static boolean isMessagingAvailable() {
        // True only when ConnectionManager reports a connection and either module is 0 with
        // service mode 0, or module is 1, in which case the service mode is ignored. Example:
        // module 1 with the default mode -1 gives true; module 0 with mode -1 gives false; any
        // other module value gives false.
        return ConnectionManager.isConnected() &&
                ((getNetworkRegistrationStatus().connection.module == 0 &&
                        getSatelliteServiceMode().service.mode == 0) ||
                        (getNetworkRegistrationStatus().connection.module == 1));
    }

    /**
     * Fills each missing section on its own, so a stored response that lacks one section gets the
     * default only there. The defaults are admin and sms restricted, call and data unrestricted.
     * The setters call this getter before writing so that they never dereference a null section.
     */
    public synchronized static GetAccessRestrictionsResponse getAccessRestrictionsResponse() {
        if (accessRestrictionsResponse == null) {
            accessRestrictionsResponse = new GetAccessRestrictionsResponse();
        }
        if (accessRestrictionsResponse.admin == null) {
            accessRestrictionsResponse.admin = new GetAccessRestrictionsResponse.admin();
            accessRestrictionsResponse.admin.restricted = true;
        }
        if (accessRestrictionsResponse.call == null) {
            accessRestrictionsResponse.call = new GetAccessRestrictionsResponse.call();
            accessRestrictionsResponse.call.restricted = false;
        }
        if (accessRestrictionsResponse.sms == null) {
            accessRestrictionsResponse.sms = new GetAccessRestrictionsResponse.sms();
            accessRestrictionsResponse.sms.restricted = true;
        }
        if (accessRestrictionsResponse.data == null) {
            accessRestrictionsResponse.data = new GetAccessRestrictionsResponse.data();
            accessRestrictionsResponse.data.restricted = false;
        }
        return accessRestrictionsResponse;
    }

    /**
     * Merges into the cached object instead of replacing it. Only the admin, call and sms sections
     * of the argument are read, and a section that is absent leaves the cached flag as it was.
     */
    public synchronized static void setAccessRestrictionsResponse(final Context context,
                                                                  GetAccessRestrictionsResponse getAccessRestrictionsResponse) {
        if (getAccessRestrictionsResponse.admin != null) {
            CioffiStatus.getAccessRestrictionsResponse().admin.restricted = getAccessRestrictionsResponse.admin.restricted;
        }

        if (getAccessRestrictionsResponse.call != null) {
            CioffiStatus.getAccessRestrictionsResponse().call.restricted = getAccessRestrictionsResponse.call.restricted;

            // An unrestricted call section triggers a missed-call-count request, built with a
            // header whose second argument is 1.
            if (!getAccessRestrictionsResponse.call.restricted) {
                APIManager.request(new APIRequest(new APIRequest.header(API.GETMISSEDCALLCOUNT_REQUEST, 1)));
            }
            // Runs whenever the call section is present, whether it is restricted or not, and only
            // after the cached call flag has been written.
            CioffiUtils.updateSIPConnection(context);
        }

        if (getAccessRestrictionsResponse.sms != null) {
            CioffiStatus.getAccessRestrictionsResponse().sms.restricted = getAccessRestrictionsResponse.sms.restricted;

            // An unrestricted sms section asks for the unread message count. A restricted one sets
            // Messaging.obtainedMessageList to false instead.
            if (!getAccessRestrictionsResponse.sms.restricted) {
                APIManager.request(new APIRequest(new APIRequest.header(API.GETUNREADMESSAGECOUNT_REQUEST, 1)));
            } else {
                Messaging.obtainedMessageList = false;
            }
        }
    }

    public synchronized static void setNetworkRegistrationStatus(final Context context,
                                                                 GetNetworkRegistrationStatusResponse getNetworkRegistrationStatusResponse) {
        // Reads registration.status directly, so the argument must carry a registration section.
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Setting registration status to: " + getNetworkRegistrationStatusResponse.registration.status);
        // Statuses 9 and 11 to 14 update the shared alert trackers in SmartSwitchingUtils.
        // Statuses 5 to 8 and 10 return early without storing, so the previous registration
        // response, including its module, stays visible to isCallsAvailable and
        // isMessagingAvailable.
        switch (getNetworkRegistrationStatusResponse.registration.status) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                // do nothing for now
                break;
            // Resets both trackers to -1, so the next status 11, 12 or 13 posts its alert even if
            // the same alert was shown earlier.
            case 9:
                SmartSwitchingUtils.lastAlertType = -1;
                SmartSwitchingUtils.lastNetworkRegAlertType = -1;
                CioffiStatus.getNetworkRegistrationStatusResponse = getNetworkRegistrationStatusResponse;
                break;
            // For status 11, lastNetworkRegAlertType records 0 for module 0 and 1 for any other
            // module. Example: status 11 with module 0 arriving twice posts the satellite alert
            // once and only logs the second time; a later status 11 with module 1 posts the
            // cellular alert, because 0 differs from 1.
            case 11:
                SmartSwitchingUtils.lastAlertType = 11;
                // Any module value other than 0, not only 1, takes the cellular branch.
                if (getNetworkRegistrationStatusResponse.connection.module == 0) {
                    if (SmartSwitchingUtils.lastNetworkRegAlertType != 0) {
                        SmartSwitchingUtils.lastNetworkRegAlertType = 0;
                        LogManager.getInstance().log(Log.DEBUG, TAG, "Showing PROLONGED_REGISTRATION_SATELLITE alert");
                        // The context is used only to resolve the title and message strings for
                        // the UserAlertEvent posted on the default EventBus.
                        EventBus.getDefault().post(new UserAlertEvent(context.getString(R.string.alert_title_warning), context.getString(R.string.smartswitching_alert_prolonged_registration_satellite)));
                    } else {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "PROLONGED_REGISTRATION_SATELLITE message not shown as it has already been shown previously: " + SmartSwitchingUtils.lastNetworkRegAlertType);
                    }
                } else {
                    if (SmartSwitchingUtils.lastNetworkRegAlertType != 1) {
                        SmartSwitchingUtils.lastNetworkRegAlertType = 1;
                        LogManager.getInstance().log(Log.DEBUG, TAG, "Showing PROLONGED_REGISTRATION_CELLULAR alert");
                        EventBus.getDefault().post(new UserAlertEvent(context.getString(R.string.alert_title_warning), context.getString(R.string.smartswitching_alert_prolonged_registration_cellular)));
                    } else {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "PROLONGED_REGISTRATION_CELLULAR message not shown as it has already been shown previously: " + SmartSwitchingUtils.lastNetworkRegAlertType);
                    }
                }
                // In every alert branch the response is stored after the alert handling, and it is
                // stored whether or not an alert was posted.
                CioffiStatus.getNetworkRegistrationStatusResponse = getNetworkRegistrationStatusResponse;
                break;
            // Status 12 records tracker value 2. All alert statuses share one tracker, so a
            // sequence of 12, 13, 12 posts an alert each time, since each one overwrites the value
            // the other checks.
            case 12:
                SmartSwitchingUtils.lastAlertType = 12;

                if (SmartSwitchingUtils.lastNetworkRegAlertType != 2) {
                    SmartSwitchingUtils.lastNetworkRegAlertType = 2;
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Showing FAILED_ROAMING_DISABLED alert");
                    EventBus.getDefault().post(new UserAlertEvent(context.getString(R.string.alert_title_warning), context.getString(R.string.smartswitching_alert_failed_roaming_disabled)));
                } else {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "FAILED_ROAMING_DISABLED message not shown as it has already been shown previously: " + SmartSwitchingUtils.lastNetworkRegAlertType);
                }
                CioffiStatus.getNetworkRegistrationStatusResponse = getNetworkRegistrationStatusResponse;
                break;
            // Status 13 records tracker value 3 and deduplicates in the same way as status 12.
            case 13:
                SmartSwitchingUtils.lastAlertType = 13;

                if (SmartSwitchingUtils.lastNetworkRegAlertType != 3) {
                    SmartSwitchingUtils.lastNetworkRegAlertType = 3;
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Showing FAILED_NO_COVERAGE alert");
                    EventBus.getDefault().post(new UserAlertEvent(context.getString(R.string.alert_title_warning), context.getString(R.string.smartswitching_alert_failed_no_coverage)));
                } else {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "FAILED_NO_COVERAGE message not shown as it has already been shown previously: " + SmartSwitchingUtils.lastNetworkRegAlertType);
                }
                CioffiStatus.getNetworkRegistrationStatusResponse = getNetworkRegistrationStatusResponse;
                break;
            // Status 14 sets lastAlertType but leaves lastNetworkRegAlertType alone, so an alert
            // shown before a 14 is still suppressed if the same status repeats after it.
            case 14:
                SmartSwitchingUtils.lastAlertType = 14;
                CioffiStatus.getNetworkRegistrationStatusResponse = getNetworkRegistrationStatusResponse;
                break;
            // Any status not listed, including the default 0, is stored without touching the
            // SmartSwitchingUtils trackers.
            default:
                CioffiStatus.getNetworkRegistrationStatusResponse = getNetworkRegistrationStatusResponse;
        }
    }

    /**
     * Default values are module 0, status 0 and registration value "0". The module-0 default is
     * what lets isCallsAvailable pass its module check before any registration response arrives.
     */
    public synchronized static GetNetworkRegistrationStatusResponse getNetworkRegistrationStatus() {
        if (getNetworkRegistrationStatusResponse == null) {
            getNetworkRegistrationStatusResponse = new GetNetworkRegistrationStatusResponse();
            getNetworkRegistrationStatusResponse.connection = new GetNetworkRegistrationStatusResponse.connection();
            getNetworkRegistrationStatusResponse.connection.module = 0;
            getNetworkRegistrationStatusResponse.registration = new GetNetworkRegistrationStatusResponse.registration();
            getNetworkRegistrationStatusResponse.registration.status = 0;
            getNetworkRegistrationStatusResponse.registration.value = "0";
        }
        return getNetworkRegistrationStatusResponse;
    }

    /**
     * Only the outer object is created. Its nested fields are left as the response class
     * constructs them, unlike most getters here, which also build the inner section.
     */
    public synchronized static GetSignalStrengthResponse getSignalStrength() {
        if (getSignalStrengthResponse == null) {
            getSignalStrengthResponse = new GetSignalStrengthResponse();
        }
        return getSignalStrengthResponse;
    }

    public synchronized static void setSignalStrength(GetSignalStrengthResponse getSignalStrengthResponse) {
        CioffiStatus.getSignalStrengthResponse = getSignalStrengthResponse;
    }

    /**
     * The default mode of -1 fails the mode == 0 checks in isCallsAvailable and
     * isMessagingAvailable, so satellite calls stay unavailable until a real mode is stored.
     */
    public synchronized static GetSatelliteServiceModeResponse getSatelliteServiceMode() {
        if (getSatelliteServiceModeResponse == null) {
            getSatelliteServiceModeResponse = new GetSatelliteServiceModeResponse();
            getSatelliteServiceModeResponse.service = new GetSatelliteServiceModeResponse.service();
            getSatelliteServiceModeResponse.service.mode = -1;
        }
        return getSatelliteServiceModeResponse;
    }

    /**
     * Reads service.mode before storing, so the argument must carry a service section.
     */
    public synchronized static void setSatelliteServiceMode(GetSatelliteServiceModeResponse getSatelliteServiceModeResponse) {
        int mode = getSatelliteServiceModeResponse.service.mode;

        // A mode of 2 or 3 clears both alert trackers, the same reset that registration status 9
        // does, so the next registration failure alerts again.
        if (mode == 2 ||
                mode == 3) {
            SmartSwitchingUtils.lastNetworkRegAlertType = -1;
            SmartSwitchingUtils.lastAlertType = -1;
        }

        CioffiStatus.getSatelliteServiceModeResponse = getSatelliteServiceModeResponse;
    }

    /**
     * Creates the satellite section but sets none of its fields.
     */
    public synchronized static GetNetworkServiceProviderResponse getGetNetworkServiceProvider() {
        if (getNetworkServiceProviderResponse == null) {
            getNetworkServiceProviderResponse = new GetNetworkServiceProviderResponse();
            getNetworkServiceProviderResponse.satellite = new GetNetworkServiceProviderResponse.satellite();
        }
        return getNetworkServiceProviderResponse;
    }

    public synchronized static void setNetworkServiceProvider(GetNetworkServiceProviderResponse getNetworkServiceProviderResponse) {
        CioffiStatus.getNetworkServiceProviderResponse = getNetworkServiceProviderResponse;
    }

    /**
     * Plain replacement. A null argument makes the next getter call rebuild an empty default.
     */
    public synchronized static void setBatteryStatus(GetBatteryStatusResponse getBatteryStatusResponse) {
        CioffiStatus.getBatteryStatusResponse = getBatteryStatusResponse;
    }

    /**
     * Default holds only an empty battery section.
     */
    public synchronized static GetBatteryStatusResponse getGetBatteryStatusResponse() {
        if (getBatteryStatusResponse == null) {
            getBatteryStatusResponse = new GetBatteryStatusResponse();
            getBatteryStatusResponse.battery = new GetBatteryStatusResponse.battery();
        }
        return getBatteryStatusResponse;
    }

    /**
     * Default broadband mode is 0.
     */
    public synchronized static GetSatelliteDataModeSettingResponse getSatelliteDataModeSetting() {
        if (getSatelliteDataModeSettingResponse == null) {
            getSatelliteDataModeSettingResponse = new GetSatelliteDataModeSettingResponse();
            getSatelliteDataModeSettingResponse.broadband = new GetSatelliteDataModeSettingResponse.broadband();
            getSatelliteDataModeSettingResponse.broadband.mode = 0;
        }
        return getSatelliteDataModeSettingResponse;
    }

    /**
     * Replaces the reference that getSatelliteDataModeSetting returns.
     */
    public synchronized static void setSatelliteDataModeSettings(GetSatelliteDataModeSettingResponse getSatelliteDataModeSettingResponse) {
        CioffiStatus.getSatelliteDataModeSettingResponse = getSatelliteDataModeSettingResponse;
    }

    /**
     * Maps each unlock result onto a restricted flag: a result of 4 sets restricted to true and
     * any other result sets it to false. Unlike setAccessRestrictionsResponse, this method also
     * writes the data section.
     */
    public synchronized static void updateRestrictions(final Context context,
                                                       UnlockRestrictionResponse unlockRestrictionResponse) {
        if (unlockRestrictionResponse.admin != null) {
            // Going through getAccessRestrictionsResponse guarantees that the section exists
            // before its flag is written.
            getAccessRestrictionsResponse().admin.restricted = unlockRestrictionResponse.admin.result == 4;
        }
        if (unlockRestrictionResponse.data != null) {
            getAccessRestrictionsResponse().data.restricted = unlockRestrictionResponse.data.result == 4;
        }
        if (unlockRestrictionResponse.call != null) {
            getAccessRestrictionsResponse().call.restricted = unlockRestrictionResponse.call.result == 4;
            // The CallRestrictionStateChangedEvent is posted after the call flag is updated, then
            // the SIP connection is refreshed. Both happen for any call result. Example: a call
            // result of 4 stores restricted true, then posts the event.
            EventBus.getDefault().post(new CallRestrictionStateChangedEvent());
            CioffiUtils.updateSIPConnection(context);
        }
        if (unlockRestrictionResponse.sms != null) {
            getAccessRestrictionsResponse().sms.restricted = unlockRestrictionResponse.sms.result == 4;
            // Any sms result other than 4 leaves sms unrestricted, so the unread count is
            // requested. A result of 4 clears Messaging.obtainedMessageList instead.
            if (unlockRestrictionResponse.sms.result != 4) {
                APIManager.request(new APIRequest(new APIRequest.header(API.GETUNREADMESSAGECOUNT_REQUEST, 1)));
            } else {
                Messaging.obtainedMessageList = false;
            }
        }
    }

    /**
     * Default broadband mode is 8.
     */
    public synchronized static GetBroadbandDataStateResponse getBroadbandDataState() {
        if (getBroadbandDataStateResponse == null) {
            getBroadbandDataStateResponse = new GetBroadbandDataStateResponse();
            getBroadbandDataStateResponse.broadband = new GetBroadbandDataStateResponse.broadband();
            getBroadbandDataStateResponse.broadband.mode = 8;
        }
        return getBroadbandDataStateResponse;
    }

    /**
     * Despite its name, this setter replaces the cache that getBroadbandDataState returns.
     */
    public synchronized static void setSatelliteDataState(GetBroadbandDataStateResponse getBroadbandDataStateResponse) {
        CioffiStatus.getBroadbandDataStateResponse = getBroadbandDataStateResponse;
    }

    /**
     * Both uplink and downlink speeds default to 4.
     */
    public synchronized static GetSatelliteStreamingIPSpeedSettingResponse getSatelliteStreamingIPSpeedSettings() {
        if (mGetSatelliteStreamingIPSpeedSettingResponse == null) {
            mGetSatelliteStreamingIPSpeedSettingResponse = new GetSatelliteStreamingIPSpeedSettingResponse();
            mGetSatelliteStreamingIPSpeedSettingResponse.broadband = new GetSatelliteStreamingIPSpeedSettingResponse.broadband();
            mGetSatelliteStreamingIPSpeedSettingResponse.broadband.uplinkspeed = 4;
            mGetSatelliteStreamingIPSpeedSettingResponse.broadband.downlinkspeed = 4;
        }
        return mGetSatelliteStreamingIPSpeedSettingResponse;
    }

    /**
     * Replaces the reference that getSatelliteStreamingIPSpeedSettings returns.
     */
    public synchronized static void setSatelliteStreamingIPSpeedSettings(GetSatelliteStreamingIPSpeedSettingResponse getSatelliteStreamingIPSpeedSettingResponse) {
        mGetSatelliteStreamingIPSpeedSettingResponse = getSatelliteStreamingIPSpeedSettingResponse;
    }

    /**
     * Default cellular broadband mode is 1.
     */
    public synchronized static GetCellularDataStateResponse getCellularDataState() {
        if (mGetCellularDataStateResponse == null) {
            mGetCellularDataStateResponse = new GetCellularDataStateResponse();
            mGetCellularDataStateResponse.broadband = new GetCellularDataStateResponse.broadband();
            mGetCellularDataStateResponse.broadband.mode = 1;
        }
        return mGetCellularDataStateResponse;
    }

    /**
     * Replaces the reference that getCellularDataState returns.
     */
    public synchronized static void setCellularDataState(GetCellularDataStateResponse getCellularDataStateResponse) {
        CioffiStatus.mGetCellularDataStateResponse = getCellularDataStateResponse;
    }

    /**
     * Default has auth off, channel 1 and an empty ssid string.
     */
    public synchronized static GetWifiSettingsResponse getWifiSettings() {
        if (getWifiSettingsResponse == null) {
            getWifiSettingsResponse = new GetWifiSettingsResponse();
            getWifiSettingsResponse.wifi = new GetWifiSettingsResponse.wifi();
            getWifiSettingsResponse.wifi.auth = false;
            getWifiSettingsResponse.wifi.channel = 1;
            getWifiSettingsResponse.wifi.ssid = "";
        }
        return getWifiSettingsResponse;
    }

    /**
     * Plain replacement of the wifi settings cache.
     */
    public synchronized static void setWifiSettings(GetWifiSettingsResponse getWifiSettingsResponse) {
        CioffiStatus.getWifiSettingsResponse = getWifiSettingsResponse;
    }

    /**
     * Default has autosapa.active set to false.
     */
    public synchronized static GetAutomaticSAPAActivationResponse getAutomaticSAPAActivation() {
        if (getAutomaticSAPAActivationResponse == null) {
            getAutomaticSAPAActivationResponse = new GetAutomaticSAPAActivationResponse();
            getAutomaticSAPAActivationResponse.autosapa = new GetAutomaticSAPAActivationResponse.autosapa();
            getAutomaticSAPAActivationResponse.autosapa.active = false;
        }
        return getAutomaticSAPAActivationResponse;
    }

    /**
     * Plain replacement; null makes the next read rebuild the inactive default.
     */
    public synchronized static void setAutomaticSAPAActivation(GetAutomaticSAPAActivationResponse getAutomaticSAPAActivationResponse) {
        CioffiStatus.getAutomaticSAPAActivationResponse = getAutomaticSAPAActivationResponse;
    }

    /**
     * Default has sapa.active set to false.
     */
    public synchronized static GetManualSAPAStateResponse getManualSAPAState() {
        if (getManualSAPAStateResponse == null) {
            getManualSAPAStateResponse = new GetManualSAPAStateResponse();
            getManualSAPAStateResponse.sapa = new GetManualSAPAStateResponse.sapa();
            getManualSAPAStateResponse.sapa.active = false;
        }
        return getManualSAPAStateResponse;
    }

    /**
     * Plain replacement of the manual SAPA cache.
     */
    public synchronized static void setManualSAPAState(GetManualSAPAStateResponse getManualSAPAStateResponse) {
        CioffiStatus.getManualSAPAStateResponse = getManualSAPAStateResponse;
    }

    /**
     * Every temperature field defaults to an empty string, so callers can show them without null
     * checks.
     */
    public synchronized static GetSystemTemperaturesResponse getSystemTemperatures() {
        if (mGetSystemTemperaturesResponse == null) {
            mGetSystemTemperaturesResponse = new GetSystemTemperaturesResponse();
            mGetSystemTemperaturesResponse.temperature = new GetSystemTemperaturesResponse.temperature();
            mGetSystemTemperaturesResponse.temperature.antennaA = "";
            mGetSystemTemperaturesResponse.temperature.antennaB = "";
            mGetSystemTemperaturesResponse.temperature.pcbA = "";
            mGetSystemTemperaturesResponse.temperature.pcbB = "";
            mGetSystemTemperaturesResponse.temperature.battery = "";
        }

        return mGetSystemTemperaturesResponse;
    }

    /**
     * Default log level is 0.
     */
    public synchronized static GetLogLevelResponse getLogLevel() {
        if (getLogLevelResponse == null) {
            getLogLevelResponse = new GetLogLevelResponse();
            getLogLevelResponse.log = new GetLogLevelResponse.log();
            getLogLevelResponse.log.level = 0;
        }

        return getLogLevelResponse;
    }

    /**
     * Replaces the whole cached object, including its log section.
     */
    public static synchronized void setLogLevel(GetLogLevelResponse getLogLevelResponse) {
        CioffiStatus.getLogLevelResponse = getLogLevelResponse;
    }

    /**
     * Calls getLogLevel first so that the cached object and its log section exist before the level
     * is written. Example: on fresh state, setLogLevel(3) builds the level-0 default and then
     * overwrites it with 3.
     */
    public static synchronized void setLogLevel(int logLevel) {
        getLogLevel();
        CioffiStatus.getLogLevelResponse.log.level = logLevel;
    }

    /**
     * Plain replacement of the data usage cache.
     */
    public synchronized static void setDataUsage(GetDataUsageResponse getDataUsageResponse) {
        CioffiStatus.getDataUsageResponse = getDataUsageResponse;
    }

    /**
     * All counters, both receive and transmit plus the streaming time, default to 0.
     */
    public static synchronized GetDataUsageResponse getDataUsage() {
        if (getDataUsageResponse == null) {
            getDataUsageResponse = new GetDataUsageResponse();
            getDataUsageResponse.data_usage = new GetDataUsageResponse.data_usage();
            getDataUsageResponse.data_usage.cellular_data_rx = 0;
            getDataUsageResponse.data_usage.cellular_data_tx = 0;
            getDataUsageResponse.data_usage.satellite_standard_data_rx = 0;
            getDataUsageResponse.data_usage.satellite_standard_data_tx = 0;
            getDataUsageResponse.data_usage.satellite_streaming_time = 0;
        }
        return getDataUsageResponse;
    }

    /**
     * Stores POST results separately from the runtime report, even though both use the same
     * response type.
     */
    public synchronized static void setPOSTResults(GetTestReportResponse getPOSTResultsResponse) {
        CioffiStatus.getPOSTResultsResponse = getPOSTResultsResponse;
    }

    /**
     * Every test result field defaults to 0.
     */
    public static synchronized GetTestReportResponse getPOSTResults() {
        if (getPOSTResultsResponse == null) {
            getPOSTResultsResponse = new GetTestReportResponse();
            getPOSTResultsResponse.testresult = new GetTestReportResponse.testresult();
            getPOSTResultsResponse.testresult.batteryPresence = 0;
            getPOSTResultsResponse.testresult.chargerFault = 0;
            getPOSTResultsResponse.testresult.pcbTempSensors = 0;
            getPOSTResultsResponse.testresult.radommeTempSensors = 0;
            getPOSTResultsResponse.testresult.batteryTempSensors = 0;
            getPOSTResultsResponse.testresult.GNSSFeed = 0;
            getPOSTResultsResponse.testresult.wifiInterface = 0;
            getPOSTResultsResponse.testresult.satelliteTemperature = 0;
            getPOSTResultsResponse.testresult.satelliteModem = 0;
            getPOSTResultsResponse.testresult.cellularModem = 0;
        }
        return getPOSTResultsResponse;
    }

    /**
     * Default has admin, call and sms restrictions all enabled.
     */
    public synchronized static GetRestrictionSettingsResponse getRestrictionSettings() {
        if (getRestrictionSettingsResponse == null) {
            getRestrictionSettingsResponse = new GetRestrictionSettingsResponse();
            getRestrictionSettingsResponse.admin = new GetRestrictionSettingsResponse.admin();
            getRestrictionSettingsResponse.admin.enabled = true;
            getRestrictionSettingsResponse.call = new GetRestrictionSettingsResponse.call();
            getRestrictionSettingsResponse.call.enabled = true;
            getRestrictionSettingsResponse.sms = new GetRestrictionSettingsResponse.sms();
            getRestrictionSettingsResponse.sms.enabled = true;
        }
        return getRestrictionSettingsResponse;
    }

    /**
     * A null argument is ignored and the previous cache is kept, unlike the plain setters, where
     * null makes the next read rebuild a default.
     */
    public synchronized static void setRestrictionSettings(GetRestrictionSettingsResponse getRestrictionSettingsResponse) {
        if (getRestrictionSettingsResponse != null) {
            CioffiStatus.getRestrictionSettingsResponse = getRestrictionSettingsResponse;
        }
    }

    /**
     * Default sets every test result field to 0, the same values as the POST default.
     */
    public synchronized static GetTestReportResponse getRuntimeReport() {
        if (getTestReportResponse == null) {
            getTestReportResponse = new GetTestReportResponse();
            getTestReportResponse.testresult = new GetTestReportResponse.testresult();
            getTestReportResponse.testresult.cellularModem = 0;
            getTestReportResponse.testresult.GNSSFeed = 0;
            getTestReportResponse.testresult.satelliteTemperature = 0;
            getTestReportResponse.testresult.satelliteModem = 0;
            getTestReportResponse.testresult.wifiInterface = 0;
            getTestReportResponse.testresult.batteryPresence = 0;
            getTestReportResponse.testresult.batteryTempSensors = 0;
            getTestReportResponse.testresult.chargerFault = 0;
            getTestReportResponse.testresult.pcbTempSensors = 0;
            getTestReportResponse.testresult.radommeTempSensors = 0;
        }
        return getTestReportResponse;
    }

    /**
     * Replaces the reference that getRuntimeReport returns.
     */
    public synchronized static void setRuntimeResults(GetTestReportResponse getTestReportResponse) {
        CioffiStatus.getTestReportResponse = getTestReportResponse;
    }

    public synchronized static void setCallStatus(GetCallStatusResponse getCallStatusResponse) {
        CioffiStatus.getCallStatusResponse = getCallStatusResponse;
    }

    /**
     * Default call status value is 0.
     */
    public synchronized static GetCallStatusResponse getCallStatus() {
        if (getCallStatusResponse == null) {
            getCallStatusResponse = new GetCallStatusResponse();
            getCallStatusResponse.callstatus = new GetCallStatusResponse.callstatus();
            getCallStatusResponse.callstatus.value = 0;
        }
        return getCallStatusResponse;
    }

    /**
     * Merges instead of replacing. The cache is made sure to exist first, then each of present,
     * status and enableStatus is copied only if that part is present in the argument. Example: on
     * fresh state, an argument carrying only status 2 leaves present 0, status 2 and enableStatus
     * 3. The argument's sim section is read directly.
     */
    public synchronized static void setSIMStatus(GetSIMStatusResponse getSIMStatusResponse) {
        if (CioffiStatus.getSIMStatusResponse == null) {
            CioffiStatus.getSIMStatusResponse = getSIMStatus();
        }
        if (getSIMStatusResponse.sim.present != null) {
            CioffiStatus.getSIMStatusResponse.sim.present.value = getSIMStatusResponse.sim.present.value;
        }
        if (getSIMStatusResponse.sim.status != null) {
            CioffiStatus.getSIMStatusResponse.sim.status.value = getSIMStatusResponse.sim.status.value;
        }
        if (getSIMStatusResponse.sim.enableStatus != null) {
            CioffiStatus.getSIMStatusResponse.sim.enableStatus.value = getSIMStatusResponse.sim.enableStatus.value;
        }
    }

    /**
     * Defaults are present 0, status 0 and enableStatus 3.
     */
    public synchronized static GetSIMStatusResponse getSIMStatus() {
        if (getSIMStatusResponse == null) {
            getSIMStatusResponse = new GetSIMStatusResponse();
            getSIMStatusResponse.sim = new GetSIMStatusResponse.sim();

            getSIMStatusResponse.sim.present = new GetSIMStatusResponse.present();
            getSIMStatusResponse.sim.present.value = 0;

            getSIMStatusResponse.sim.status = new GetSIMStatusResponse.status();
            getSIMStatusResponse.sim.status.value = 0;

            getSIMStatusResponse.sim.enableStatus = new GetSIMStatusResponse.enableStatus();
            getSIMStatusResponse.sim.enableStatus.value = 3;
        }
        return getSIMStatusResponse;
    }

    /**
     * Plain replacement of the data service cache.
     */
    public synchronized static void setDataServiceMode(GetDataServiceResponse getDataServiceResponse) {
        CioffiStatus.getDataServiceResponse = getDataServiceResponse;
    }

    /**
     * Satellite and cellular dataservice both default to 0.
     */
    public synchronized static GetDataServiceResponse getDataServiceModes() {
        if (getDataServiceResponse == null) {
            getDataServiceResponse = new GetDataServiceResponse();
            getDataServiceResponse.satellite = new GetDataServiceResponse.satellite();
            getDataServiceResponse.satellite.dataservice = 0;
            getDataServiceResponse.cellular = new GetDataServiceResponse.cellular();
            getDataServiceResponse.cellular.dataservice = 0;
        }
        return getDataServiceResponse;
    }

    /**
     * Plain replacement of the unread message count cache.
     */
    public synchronized static void setUnreadMessageCount(GetUnreadMessageCountResponse getUnreadMessageCountResponse) {
        CioffiStatus.getUnreadMessageCountResponse = getUnreadMessageCountResponse;
    }

    /**
     * Creates the unreadmessages section but sets none of its fields.
     */
    public synchronized static GetUnreadMessageCountResponse getUnreadMessageCount() {
        if (getUnreadMessageCountResponse == null) {
            getUnreadMessageCountResponse = new GetUnreadMessageCountResponse();
            getUnreadMessageCountResponse.unreadmessages = new GetUnreadMessageCountResponse.unreadmessages();
        }
        return getUnreadMessageCountResponse;
    }

    /**
     * Plain replacement of the version cache.
     */
    public synchronized static void setVersionInfo(GetVersionResponse getVersionResponse) {
        CioffiStatus.getVersionResponse = getVersionResponse;
    }

    /**
     * Default firmware version is 0.0.0, read as major, minor and patch.
     */
    public synchronized static GetVersionResponse getVersionInfo() {
        if (getVersionResponse == null) {
            getVersionResponse = new GetVersionResponse();
            getVersionResponse.firmware = new GetVersionResponse.firmware();
            getVersionResponse.firmware.majorVersion = 0;
            getVersionResponse.firmware.minorVersion = 0;
            getVersionResponse.firmware.patchVersion = 0;
        }
        return getVersionResponse;
    }

    /**
     * Reset the cached SIM status
     */
    public synchronized static void resetCachedValues() {
        // Only the SIM cache is cleared. The next getSIMStatus or setSIMStatus call rebuilds its
        // defaults, and setSIMStatus then merges into the new default.
        CioffiStatus.getSIMStatusResponse = null;
    }

    /**
     * Plain replacement of the GNSS cache.
     */
    public synchronized static void setGNSSInfo(GetGNSSInfoResponse getGNSSInfoResponse) {
        CioffiStatus.getGNSSInfoResponse = getGNSSInfoResponse;
    }

    /**
     * Default has fix 0, a zero-length satellites array, so loops over the entries run no times,
     * and empty strings for every text field.
     */
    public synchronized static GetGNSSInfoResponse getGNSSInfoResponse() {
        if (CioffiStatus.getGNSSInfoResponse == null) {
            CioffiStatus.getGNSSInfoResponse = new GetGNSSInfoResponse();
            CioffiStatus.getGNSSInfoResponse.gnss = new GetGNSSInfoResponse.gnss();
            CioffiStatus.getGNSSInfoResponse.gnss.fix = 0;
            CioffiStatus.getGNSSInfoResponse.gnss.satellites = new GetGNSSInfoResponse.gnss.satellites();
            CioffiStatus.getGNSSInfoResponse.gnss.satellites.entries = new GetGNSSInfoResponse.gnss.satellites.entries[0];
            CioffiStatus.getGNSSInfoResponse.gnss.time = "";
            CioffiStatus.getGNSSInfoResponse.gnss.latitude = "";
            CioffiStatus.getGNSSInfoResponse.gnss.latitudeAccuracy = "";
            CioffiStatus.getGNSSInfoResponse.gnss.longitude = "";
            CioffiStatus.getGNSSInfoResponse.gnss.longitudeAccuracy = "";
            CioffiStatus.getGNSSInfoResponse.gnss.altitude = "";
            CioffiStatus.getGNSSInfoResponse.gnss.altitudeAccuracy = "";
            CioffiStatus.getGNSSInfoResponse.gnss.direction = "";
            CioffiStatus.getGNSSInfoResponse.gnss.groundSpeed = "";
            CioffiStatus.getGNSSInfoResponse.gnss.groundSpeedAccuracy = "";
            CioffiStatus.getGNSSInfoResponse.gnss.verticalSpeed = "";
            CioffiStatus.getGNSSInfoResponse.gnss.verticalSpeedAccuracy = "";
        }
        return CioffiStatus.getGNSSInfoResponse;
    }
}
