package garradex.cioffi.settings.enums;

/**
 * Enumeration identifying the modes for the mac filtering policies.
 */
public class MacFilterPolicy {

    /**
     * These are plain int codes, so nothing rejects values outside zero to two.
     */
    public static final int DISABLED = 0;
    public static final int ALLOW = 1;
    public static final int BLOCK = 2;

}
