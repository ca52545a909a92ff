/*
 * Holds the last alert codes as shared static state, both starting at NONE.
 */
package garradex.buslogic.smartswitching;

public class SmartSwitchingUtils{

    public static int lastAlertType = SmartSwitchingAlertType.NONE;
    public static int lastNetworkRegAlertType = SmartSwitchingAlertType.NONE;
}
