/*
 * Status codes 0 to 2 marking a cellular network as allowed, current or forbidden.
 */
package beam.cioffiapilib.enums;

public class CellularNetworkStatus {
    public static final int CELLULAR_NETWORK_STATUS_ALLOW = 0;
    public static final int CELLULAR_NETWORK_STATUS_CURRENT = 1;
    public static final int CELLULAR_NETWORK_STATUS_FORBIDDEN = 2;
}
