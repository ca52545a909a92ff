package garradex.cioffi.settings.enums;

/**
 * Enumeration identifying the input modes for the firewall rule inputs.
 */
public class FirewallInputMode {

    public static final int IP_ALL = 0;
    public static final int IP_SINGLE = 1;

    /**
     * Port codes reuse the IP code values, so never compare an IP mode with a port mode.
     */
    public static final int PORT_SINGLE = 0;
    public static final int PORT_RANGE = 1;
    public static final int PORT_ALL = 2;

}
