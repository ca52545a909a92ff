package beam.cioffiapilib.api;

/**
 * Result codes carried in replies. SUCCESS (0) is the only success value. The codes run 0 to 9,
 * firmware support jumps to 1001, and API_TYPE_INTERNAL is -1, outside every result code, so any
 * new value must stay distinct from all of these.
 */
public class APIResult {
    /**
     * Success
     */
    static public final int SUCCESS = 0;
    /**
     * Request version not supported
     */
    static public final int UNSUPPORTED_API_VERSION = 1;
    /**
     * Request type not supported
     */
    static public final int UNSUPPORTED_API_TYPE = 2;
    /**
     * Generic failure
     */
    static public final int FAILURE = 3;
    /**
     * Access denied
     */
    static public final int ACCESS_DENIED = 4;
    /**
     * If already flight or ground mode, action can not switch to requested mode
     */
    static public final int ALREADY_IN_REQUESTED_MODE = 5;
    /**
     * System busy
     */
    static public final int BUSY = 6;
    /**
     * Sending sms failed due to message length too long
     */
    static public final int SMS_TOO_LONG = 7;
    /**
     * Invalid IP address or IP range
     */
    static public final int INVALID_IP = 8;
    /**
     * Response is too large
     */
    static public final int RESPONSE_TOO_LARGE = 9;

    /**
     * Firmware version not supported
     */
    static public final int UNSUPPORTED_FW_VERSION = 1001;

    /**
     * Internal Result code description type
     */
    static public final int API_TYPE_INTERNAL = -1;
}
