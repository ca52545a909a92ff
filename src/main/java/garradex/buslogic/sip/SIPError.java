/*
 * Named integer error codes. All but the negative ECOREARGUMENT_NULL lie in the 400–699 range of
 * SIP failure responses. Several numbers here carry names unlike their standard SIP reason
 * phrases.
 */
package garradex.buslogic.sip;

public class SIPError {
    public static final int ECOREARGUMENT_NULL = -60003;
    public static final int UNAUTHORIZED = 401;
    public static final int EMERGENCY_ONLY = 403;
    public static final int SIM_IS_NOT_PRESENT = 404;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int NOT_IN_VOICE_MODE = 415;
    public static final int BUSY_HERE = 486;
    public static final int NOT_CONNECTED_TO_SATELLITE = 502;
    public static final int NOT_REGISTERED_TO_NETWORK = 504;
    public static final int TRANSPORT_FAILURE = 503;
    public static final int TEMPORARILY_UNAVAILABLE = 480;
    public static final int INVALID_NUMBER = 484;
    public static final int DECLINE = 603;
    public static final int SIM_IS_LOCKED = 604;

}
