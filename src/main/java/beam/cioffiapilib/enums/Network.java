/*
 * Int codes for satellite and cellular networking: data mode, network selection, connection type,
 * streaming speed, service mode, registration status and cellular mode. Each group is numbered on
 * its own, so the same int means different things in different groups. getSpeedValueByEnum is the
 * only logic here, turning a streaming speed code into the rate number in its name.
 */
package beam.cioffiapilib.enums;

public class Network {
    /**
     * Data mode codes run 0 to 10; INACTIVE sits at 8 between the failure and deactivating codes,
     * so the kinds do not form contiguous ranges.
     */
    public static final int DATA_MODE_STANDARDIP = 0;
    public static final int DATA_MODE_STREAMINGIP = 1;
    public static final int DATA_MODE_ACTIVATINGSTANDARDIP = 2;
    public static final int DATA_MODE_ACTIVATINGSTREAMINGIP = 3;
    public static final int DATA_MODE_FAILEDTOACTIVATESTANDARDIP = 4;
    public static final int DATA_MODE_FAILEDTOACTIVATESTREAMINGIP = 5;
    public static final int DATA_MODE_FAILEDTODEACTIVATESTANDARDIP = 6;
    public static final int DATA_MODE_FAILEDTODEACTIVATESTREAMINGIP = 7;
    public static final int DATA_MODE_INACTIVE = 8;
    public static final int DATA_MODE_DEACTIVATINGSTANDARDIP = 9;
    public static final int DATA_MODE_DEACTIVATINGSTREAMINGIP = 10;

    public static final int NETWORK_SELECTION_MODE_FORCE_SATELLITE = 0;
    public static final int NETWORK_SELECTION_MODE_FORCE_CELLULAR = 1;
    public static final int NETWORK_SELECTION_MODE_AUTO = 2;

    public static final int CELLULAR_CONNECTION = 1;
    public static final int SATELLITE_CONNECTION = 0;

    /**
     * Speed codes 0 to 4; getSpeedValueByEnum turns each into the number in its name.
     */
    public static final int SATELLITE_STREAMINGSPEED_16KBPS = 0;
    public static final int SATELLITE_STREAMINGSPEED_32KBPS = 1;
    public static final int SATELLITE_STREAMINGSPEED_64KBPS = 2;
    public static final int SATELLITE_STREAMINGSPEED_128KBPS = 3;
    public static final int SATELLITE_STREAMINGSPEED_256KBPS = 4;

    /**
     * The only negative code in this class; -1 marks an unknown service mode and sits outside the
     * 0 to 4 range.
     */
    public static final int SATELLITE_SERVICE_MODE_UNKNOWN = -1;
    public static final int SATELLITE_SERVICE_MODE_VOICE = 0;
    public static final int SATELLITE_SERVICE_MODE_STANDARD_DATA = 1;
    public static final int SATELLITE_SERVICE_MODE_SWITCHING_TO_VOICE = 2;
    public static final int SATELLITE_SERVICE_MODE_SWITCHING_TO_DATA = 3;
    public static final int SATELLITE_SERVICE_MODE_STREAMING_DATA = 4;

    /**
     * Registration status codes run 0 to 14 with no gaps.
     */
    public static final int NETWORK_REGISTRATION_STATUS_UNKNOWN = 0;
    public static final int NETWORK_REGISTRATION_STATUS_REGISTERING = 1;
    public static final int NETWORK_REGISTRATION_STATUS_REGISTERED_HOME_NETWORK = 2;
    public static final int NETWORK_REGISTRATION_STATUS_REGISTERED_ROAMING = 3;
    public static final int NETWORK_REGISTRATION_STATUS_REGISTRATION_DENIED = 4;
    public static final int NETWORK_REGISTRATION_STATUS_POWERING_ON = 5;
    public static final int NETWORK_REGISTRATION_STATUS_POWERED_ON = 6;
    public static final int NETWORK_REGISTRATION_STATUS_POWERING_OFF = 7;
    public static final int NETWORK_REGISTRATION_STATUS_POWERED_OFF = 8;
    public static final int NETWORK_REGISTRATION_STATUS_SWITCHING = 9;
    public static final int NETWORK_REGISTRATION_STATUS_DISCONNECTED = 10;
    public static final int NETWORK_REGISTRATION_STATUS_PROLONGED_REGISTRATION = 11;
    public static final int NETWORK_REGISTRATION_STATUS_REGISTRATION_FAILED_ROAMING_DISABLED = 12;
    public static final int NETWORK_REGISTRATION_STATUS_REGISTRATION_FAILED_NO_COVERAGE = 13;
    public static final int NETWORK_REGISTRATION_STATUS_MODEM_IS_REPOWERING = 14;

    public static final int CELLULAR_NETWORK_MODE_UNKNOWN = 0;
    public static final int CELLULAR_NETWORK_MODE_3G = 1;
    public static final int CELLULAR_NETWORK_MODE_4G = 2;

    /**
     * Cellular selection mode: 0 manual, 1 auto, unlike the three-way NETWORK_SELECTION_MODE set
     * where auto is 2.
     */
    public static final int CELLULAR_NETWORK_SELECTION_MODE_MANUAL = 0;
    public static final int CELLULAR_NETWORK_SELECTION_MODE_AUTO = 1;
    /**
     * Returns the number in the speed constant's name by switching on the code. Only codes 0 to 3
     * have cases; any other int, 4 included, takes the default. Example: 2 gives 64, while 4, -1
     * or 9 all give 256.
     */
    public static int getSpeedValueByEnum(int streamingspeed) {
        int out;
        switch (streamingspeed) {
            case SATELLITE_STREAMINGSPEED_16KBPS :
                out = 16;
                break;
            case SATELLITE_STREAMINGSPEED_32KBPS:
                out = 32;
                break;
            case SATELLITE_STREAMINGSPEED_64KBPS :
                out = 64;
                break;

            case SATELLITE_STREAMINGSPEED_128KBPS :
                out = 128;
                break;
            default:
                out = 256;
                break;
        }
        return out;
    }
}
