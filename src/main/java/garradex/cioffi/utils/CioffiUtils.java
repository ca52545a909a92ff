/*
 * Starts the device API connection, keeps the SIP client's user consistent with the current call
 * restrictions, and opens the call screen. Each method reads shared status from CioffiStatus,
 * SIPProxy or ConnectionInfo at the moment it is called, so results follow whatever that status
 * holds then. connectToAPI also writes the chosen host into ConnectionInfo.CIOFFI_API_IP, where
 * later code reads it.
 */
package garradex.cioffi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import beam.cioffiapilib.connection.ConnectionManager;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.sip.SIPConfig;
import garradex.buslogic.sip.SIPProxy;
import garradex.buslogic.utils.WifiUtils;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.ConnectionInfo;
import garradex.cioffi.R;
import garradex.cioffi.call.CallActivity;

public class CioffiUtils {

    private static final String TAG = CioffiUtils.class.getSimpleName();

    /**
     * The client starts only while Wi-Fi is connected; otherwise the method just logs. The host
     * comes from the API_HOST preference, with the current static value as fallback, and is stored
     * back before connecting on the fixed port 51234.
     */
    public static void connectToAPI(Context context) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Attempting to connect to API");
        if (WifiUtils.isConnected(context)) {
            SharedPreferences prefs = context.getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
            ConnectionInfo.CIOFFI_API_IP = prefs.getString("API_HOST", ConnectionInfo.CIOFFI_API_IP);
            ConnectionManager.startClient(context, ConnectionInfo.CIOFFI_API_IP, 51234);
        } else {
            LogManager.getInstance().log(Log.WARN, TAG, "Wifi is disabled or not connected, ignoring API startEventBusSubscription request");
        }
    }

    public static void updateSIPConnection(Context context) {
        // Acts only when the satellite service mode is 0; any other mode just logs a warning.
        if (CioffiStatus.getSatelliteServiceMode().service.mode == 0) {
            boolean callSettingRestricted = (CioffiStatus.getRestrictionSettings().call == null)
                    || CioffiStatus.getRestrictionSettings().call.enabled;

            // A missing call entry counts as restricted. This flag alone selects the SIP config;
            // callSettingRestricted above only appears in the log.
            boolean callUserRestricted = (CioffiStatus.getAccessRestrictionsResponse().call == null)
                    || CioffiStatus.getAccessRestrictionsResponse().call.restricted;

            boolean isEmergencyUser = SIPProxy.isEmergencyUser();
            boolean isSIPConfigured = SIPProxy.isSIPConfigured();

            LogManager.getInstance().log(Log.INFO, TAG,
                    "updateSIPConnection called" +
                            "\ncallSettingRestricted: " + callSettingRestricted +
                            "\ncallUserRestricted: " + callUserRestricted +
                            "\nisEmergencyUser: " + isEmergencyUser +
                            "\nisSIPConfigured: " + isSIPConfigured);

            // On first setup the client is started with a config built from the restriction flag,
            // together with localized notification texts, call icons and whether the app is
            // debuggable.
            if (!isSIPConfigured) {
                LogManager.getInstance().log(Log.INFO, TAG, "SIP not configured, calling startSIPClient");
                SIPConfig sipConfig = ConnectionInfo.createSIPConfig(context, callUserRestricted);
                String answerText = context.getString(R.string.notification_action_answer);
                String rejectText = context.getString(R.string.notification_action_reject);
                String alertText = context.getString(R.string.call_alert_incoming);
                String unknownName = context.getString(R.string.call_display_name_unknown);
                boolean isDebug = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                SIPProxy.startSIPClient(context,
                        sipConfig,
                        CallActivity.class,
                        answerText,
                        rejectText,
                        alertText,
                        R.drawable.ic_lockscreen_answer_normal,
                        R.drawable.reject_call_hang_up,
                        R.drawable.status_bar_satellite_voice_mode,
                        unknownName,
                        isDebug);
            } else {
                // Otherwise the user is switched only when it disagrees with the restriction. For
                // example, an emergency user with callUserRestricted false moves to
                // createSIPConfig(context, false), and a non-emergency user with it true moves to
                // createSIPConfig(context, true). Matching pairs leave the client unchanged.
                if (isEmergencyUser && !callUserRestricted) {
                    LogManager.getInstance().log(Log.INFO, TAG, "SIP configured, using switchUser to user-1");
                    SIPProxy.switchUser(ConnectionInfo.createSIPConfig(context, false));
                } else if (!isEmergencyUser && callUserRestricted) {
                    LogManager.getInstance().log(Log.INFO, TAG, "SIP configured, using switchUser to emergency");
                    SIPProxy.switchUser(ConnectionInfo.createSIPConfig(context, true));
                } else {
                    LogManager.getInstance().log(Log.INFO, TAG, "SIP configured, no change necessary");
                }
            }
        } else {
            LogManager.getInstance().log(Log.WARN, TAG, "Not connecting since not in satellite voice mode");
        }
    }

    /**
     * When the call status value is not 0, no call starts: a UserAlertEvent is posted instead and
     * the method returns false. Otherwise CallActivity opens as an outgoing call to the number and
     * the method returns true.
     */
    public static boolean initiateCall(Context context, String number) {
        if (CioffiStatus.getCallStatus().callstatus.value != 0) {
            EventBus.getDefault().post(new UserAlertEvent(context.getString(R.string.error_alert_title), context.getString(R.string.call_error_call_in_progress)));
            return false;
        }
        Intent callActivity = new Intent(context, CallActivity.class);
        callActivity.putExtra("extra_phone_no", number);
        callActivity.putExtra("extra_is_outgoing_call", true);
        // NO_HISTORY is ORed into the existing flags, so the call screen keeps no back-stack entry
        // after the user leaves it.
        callActivity.setFlags(callActivity.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(callActivity);
        return true;
    }
}
