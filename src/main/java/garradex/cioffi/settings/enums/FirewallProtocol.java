package garradex.cioffi.settings.enums;

/**
 * Enumeration identifying the firewall rule protocols.
 */
public class FirewallProtocol {

    /**
     * Stored in the rule item and compared as part of duplicate detection.
     */
    public static final int TCP = 0;
    public static final int UDP = 1;
    public static final int BOTH = 2;

}
