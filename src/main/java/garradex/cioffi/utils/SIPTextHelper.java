/*
 * Picks a localized message for a SIP result code with one switch, reading each text from the
 * given context's string resources. Context must not be null, because every branch, the fallback
 * included, calls getString on it. The method is static and keeps no state, so any thread with a
 * usable context can call it.
 */
package garradex.cioffi.utils;

import android.content.Context;
import android.util.Log;

import garradex.buslogic.log.LogManager;
import garradex.buslogic.sip.SIPError;
import garradex.cioffi.R;

/**
 * Maps the SIP result codes reported by SIPErrorEvent into user-facing text. The SIP counterpart of
 * APITextHelper.getAPIErrorDescription: an unmapped code falls back to the generic failure text
 * instead of throwing.
 */
public class SIPTextHelper {

    /**
     * Used only by the warning in the default branch.
     */
    private static final String TAG = SIPTextHelper.class.getSimpleName();

    /**
     * The codes are the SIPError constants. Only the default branch logs, so unmapped codes show
     * up as warnings.
     */
    public static String getErrorDescription(Context context, int sipErrorCode) {
        // Each case label must be a compile-time int constant, and two SIPError constants with the
        // same value would stop this switch from compiling.
        switch (sipErrorCode) {
            case SIPError.ECOREARGUMENT_NULL:
                return context.getString(R.string.sip_error_argument_null);

            case SIPError.UNAUTHORIZED:
                return context.getString(R.string.sip_error_unauthorized);

            case SIPError.EMERGENCY_ONLY:
                return context.getString(R.string.sip_error_emergency_only);

            case SIPError.SIM_IS_NOT_PRESENT:
                return context.getString(R.string.sip_error_sim_not_present);

            case SIPError.REQUEST_TIMEOUT:
                return context.getString(R.string.sip_error_request_timeout);

            case SIPError.NOT_IN_VOICE_MODE:
                return context.getString(R.string.sip_error_not_in_voice_mode);

            case SIPError.TEMPORARILY_UNAVAILABLE:
                return context.getString(R.string.sip_error_temporarily_unavailable);

            case SIPError.INVALID_NUMBER:
                return context.getString(R.string.sip_error_invalid_number);

            case SIPError.BUSY_HERE:
                return context.getString(R.string.sip_error_busy_here);

            case SIPError.NOT_CONNECTED_TO_SATELLITE:
                return context.getString(R.string.sip_error_not_connected_to_satellite);

            case SIPError.TRANSPORT_FAILURE:
                return context.getString(R.string.sip_error_transport_failure);

            case SIPError.NOT_REGISTERED_TO_NETWORK:
                return context.getString(R.string.sip_error_not_registered_to_network);

            case SIPError.DECLINE:
                return context.getString(R.string.sip_error_decline);

            case SIPError.SIM_IS_LOCKED:
                return context.getString(R.string.sip_error_sim_locked);

            // For example, a code of 999 that matches no case logs "Unknown SIP Error code: 999"
            // and returns the shared api_error_general_failure text, so the caller still gets a
            // message to show.
            default:
                LogManager.getInstance().log(Log.WARN, TAG, "Unknown SIP Error code: " + sipErrorCode);
                return context.getString(R.string.api_error_general_failure);
        }
    }
}
