/*
 * Holds numeric limits for firewall rule count and port values.
 */
package garradex.buslogic.settings;

public class Firewall {
    public static final int MAX_NUM_FIREWALLRULES = 30;
    // Maximum port value
    public static final int MAX_PORT_VALUE = 65535;
}
