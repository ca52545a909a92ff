package garradex.cioffi.settings.enums;

/**
 * Enumeration identifying the firewall policy modes.
 */
public class FirewallPolicy {

    /**
     * These codes match MacFilterPolicy value for value, but the two classes are separate.
     */
    public static final int DISABLED = 0;
    public static final int ALLOW = 1;
    public static final int BLOCK = 2;

}
