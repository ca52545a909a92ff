/*
 * Translates numeric codes from the device API, its TCP connection layer and various status
 * readings into user-visible text. Most methods resolve a localized string through the passed
 * Context. The GNSS helpers instead return string resource ids for the caller to resolve, and
 * getResourceByBool returns a drawable id. The methods keep no state and are independent lookups;
 * the only side effect is a warning log for unrecognised API error codes.
 */
package garradex.cioffi.utils;

import beam.cioffiapilib.connection.TCPClient;
import beam.cioffiapilib.api.APIResult;
import android.content.Context;
import android.util.Log;

import beam.cioffiapilib.connection.ConnectionManager;

import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class APITextHelper {

    private static final String TAG = APITextHelper.class.getSimpleName();

    /**
     * Maps an error event code to a message. Raw codes 1 and 2 are matched alongside named
     * APIResult and TCPClient constants, and code 1 and APIResult.UNSUPPORTED_FW_VERSION give the
     * same text. Java rejects duplicate case labels, so none of these constants may equal 1, 2 or
     * each other. Any unmatched code logs a warning and returns the general failure text.
     */
    public static String getAPIErrorDescription(Context context, int errorEventCode) {
        switch (errorEventCode) {
            case 1:
                return context.getString(R.string.api_error_unsupported_fw_version);

            case 2:
                return context.getString(R.string.api_error_unsupported_version);

            case APIResult.ACCESS_DENIED:
                return context.getString(R.string.api_error_access_restricted);

            case APIResult.ALREADY_IN_REQUESTED_MODE:
                return context.getString(R.string.api_error_already_in_requested_mode);

            case APIResult.BUSY:
                return context.getString(R.string.error_api_busy);

            // Both size-limit results share the data overflow message.
            case APIResult.SMS_TOO_LONG:
            case APIResult.RESPONSE_TOO_LARGE:
                return context.getString(R.string.api_error_data_over_flow);

            case APIResult.INVALID_IP:
                return context.getString(R.string.api_error_invalid_ip);

            case APIResult.UNSUPPORTED_FW_VERSION:
                return context.getString(R.string.api_error_unsupported_fw_version);

            // A connect failure with or without retries gives one message; isAPIConnectionError
            // below tests the same pair of codes.
            case TCPClient.TCP_ERROR_UNABLETOCONNECT:
            case TCPClient.TCP_ERROR_UNABLETOCONNECTAFTERRETRY:
                return context.getString(R.string.api_error_unable_to_connect);

            default:
                LogManager.getInstance().log(Log.WARN, TAG, "Unknown API Error event code: " + errorEventCode);
                return context.getString(R.string.api_error_general_failure);
        }
    }

    /**
     * Returns true only for the two TCPClient connect-failure codes. Every other code returns
     * false and also writes a warning, including APIResult codes that getAPIErrorDescription
     * recognises.
     */
    public static boolean isAPIConnectionError(int errorEventCode) {
        switch (errorEventCode) {
            case TCPClient.TCP_ERROR_UNABLETOCONNECT:
            case TCPClient.TCP_ERROR_UNABLETOCONNECTAFTERRETRY:
                return true;

            default:
                LogManager.getInstance().log(Log.WARN, TAG, "Fatal Check, Unknown API Error event code: " + errorEventCode);
                return false;
        }
    }

    /**
     * Reads the live state from ConnectionManager on each call instead of taking it as a
     * parameter. State 0 and any value outside 0..2 both show the not-connected text.
     */
    public static String getConnectionStateDescription(Context context) {
        switch (ConnectionManager.getConnectionState()) {
            case 0:
                return context.getString(R.string.api_status_not_connected);

            case 1:
                return context.getString(R.string.api_status_connecting);

            case 2:
                return context.getString(R.string.api_status_connected);

            default:
                return context.getString(R.string.api_status_not_connected);
        }
    }

    /**
     * Alert types 0 to 7 and 9 have their own texts. Type 8, negative values and anything else
     * fall back to the general API failure text rather than an alert-specific one.
     */
    public static String getAlertDescription(Context context, int alertType) {
        switch (alertType) {
            case 0:
                return context.getString(R.string.alert_powering_down_reason_button_held);

            case 1:
                return context.getString(R.string.systemalerts_alert_critical_pcb_temp);

            case 2:
                return context.getString(R.string.systemalerts_alert_critical_battery_temp);

            case 3:
                return context.getString(R.string.systemalerts_alert_battery_critical);

            case 4:
                return context.getString(R.string.systemalerts_alert_wifi_reset);

            case 5:
                return context.getString(R.string.systemalerts_alert_system_rebooting);

            case 6:
                return context.getString(R.string.systemalerts_alert_system_shutdown);

            case 7:
                return context.getString(R.string.systemalerts_alert_ab_shutdown_critical_temperature);

            case 9:
                return context.getString(R.string.systemalerts_alert_battery_low);

            default:
                return context.getString(R.string.api_error_general_failure);
        }
    }

    /**
     * Unlike the other helpers, an unmatched status returns an empty string rather than a resource
     * string, so any value outside 0..4 displays as blank text.
     */
    public static String getBatteryStatusDescription(Context context, int chargerStatus) {
        switch (chargerStatus) {
            case 0: //Init
                return context.getString(R.string.battery_status_unknown);

            case 1: //Charging
                return context.getString(R.string.battery_status_charging);

            case 2: //Discharging
                return context.getString(R.string.battery_status_discharging);

            case 3: //Not Charging
                return context.getString(R.string.battery_status_not_charging);

            case 4: //Full
                return context.getString(R.string.battery_status_full);

            default:
                return "";
        }
    }

    public static String getBatteryPresentDescription(Context context, boolean isPresent) {
        if (isPresent) {
            return context.getString(R.string.diagnostics_battery_present_true);
        } else {
            return context.getString(R.string.diagnostics_battery_present_false);
        }
    }

    /**
     * Status 1 is fail and 2 is pass. Every other value, including 0, uses the platform's
     * android.R unknownName string rather than an app resource.
     */
    public static String getTestReportResultDescription(Context context, int testStatus) {
        switch (testStatus) {
            case 1:
                return context.getString(R.string.post_status_fail);
            case 2:
                return context.getString(R.string.post_status_pass);
            default:
                return context.getString(android.R.string.unknownName);
        }
    }

    /**
     * Protocol 0 and any value other than 1 or 2 both show the TCP text, so an unexpected value is
     * displayed as TCP.
     */
    public static String getProtocolDescription(Context context, int protocolValue) {
        switch (protocolValue) {
            case 0:
                return context.getString(R.string.routersettings_protocol_tcp); //TODO: Check FW for correct texts
            case 1:
                return context.getString(R.string.routersettings_protocol_udp);
            case 2:
                return context.getString(R.string.routersettings_protocol_both);
            default:
                return context.getString(R.string.routersettings_protocol_tcp); //TODO: Same as above
        }
    }

    /**
     * Hardware types other than 0 and 1 get a literal dash rather than a resource string.
     */
    public static String getModemByHardwareType(Context context, int hardwareType) {
        switch (hardwareType) {
            case 0:
                return context.getString(R.string.network_connection_mode_satellite);
            case 1:
                return context.getString(R.string.network_connection_mode_cellular);
            default:
                return "-";
        }
    }

    /**
     * The GNSS helpers return string resource ids, not text, and the caller resolves them with its
     * own Context. Only 1 counts as active. Case 0 shares the default branch, so every other value
     * reads as not active.
     */
    public static int getGNSSActiveDescription(int activeValue) {
        switch (activeValue) {
            case 1:
                return R.string.gnss_active_state_active;

            case 0:

            default:
                return R.string.gnss_active_state_not_active;
        }
    }

    /**
     * Values 1 to 3 each select a single constellation. Value 0 and any unknown value map to none.
     */
    public static int getGNSSDescription(int gnssValue) {
        switch (gnssValue) {
            case 1:
                return R.string.gnss_setting_option_beidou;

            case 2:
                return R.string.gnss_setting_option_glonass;

            case 3:
                return R.string.gnss_setting_option_gps;

            case 0:

            default:
                return R.string.gnss_setting_option_none;
        }
    }

    /**
     * Values 1 to 3 map to no fix, 2D and 3D. Value 0 and unknown values both map to not seen,
     * which stays distinct from an explicit no-fix report of 1.
     */
    public static int getGNSSFixDescription(int fixValue) {
        switch (fixValue) {
            case 1:
                return R.string.gnss_fix_no_fix;

            case 2:
                return R.string.gnss_fix_twod;

            case 3:
                return R.string.gnss_fix_threed;

            case 0:

            default:
                return R.string.gnss_fix_not_seen;
        }
    }

    /**
     * Only 1 means powered up; every other value reports powered down.
     */
    public static int getGNSSPowerStatusDescription(int powerStatus) {
        switch (powerStatus) {
            case 1:
                return R.string.gnss_power_status_powered_up;

            case 0:

            default:
                return R.string.gnss_power_status_powered_down;
        }
    }

    /**
     * Picks the ok or not-ok status drawable from the flag alone.
     */
    public static int getResourceByBool(boolean b) {
        return b ? R.drawable.post_status_is_ok : R.drawable.post_status_is_not_ok;
    }
}
