/*
 * Integer codes for smart-switching alert kinds, with NONE as -1 and the four alert kinds numbered
 * 0 to 3.
 */
package garradex.buslogic.smartswitching;

public class SmartSwitchingAlertType {
    public static final int NONE = -1;
    public static final int PROLONGED_REGISTRATION_SATELLITE = 0;
    public static final int PROLONGED_REGISTRATION_CELLULAR = 1;
    public static final int FAILED_ROAMING_DISABLED = 2;
    public static final int FAILED_NO_COVERAGE = 3;
}
