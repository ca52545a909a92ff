package garradex.cioffi;

/**
 * Definitions for client side restriction.
 * 
 *
 */
public class Restriction {
    
    // keys used to obfuscate the stored passwords
    public static final String SECURE_KEY_1 = "SECURE_KEY_1_PLACEHOLDER";
    public static final String SECURE_KEY_2 = "SECURE_KEY_2_PLACEHOLDER";
    
    // different types of restrictions
    public static final int CALL_RESTRICTION = 0;
    /**
     * The restriction type values must stay distinct, because ConnectionInfo passes
     * CALL_RESTRICTION to the Restrictions lookups.
     */
    public static final int MESSAGING_RESTRICTION = 1;
    public static final int DATA_RESTRICTION = 2;
    public static final int ADMIN_RESTRICTION = 3;

    /**
     * The password key strings are used as-is. Changing one changes the key under which that
     * restriction's password is looked up.
     */
    public static final String CALL_PASSWORD_KEY = "H#KJjk32h4kjh3BNm_@!)";
    public static final String MESSAGING_PASSWORD_KEY = "JH#JK$%HKL@#J#H";
    public static final String DATA_PASSWORD_KEY = "JO*#OLMR%#LOT";
    public static final String ADMIN_PASSWORD_KEY = "J8a0=KOj43lALJkja_@";

    // flag, indicating: we have switched CellularDataService enabled/disabled - awaiting reply for it
    public static boolean awaitingCellularDataServiceUnlockResponse = false;

    // flag, indicating: we have switched SatelliteDataService enabled/disabled - awaiting reply for it
    // != -1 - awaiting the response for the specified context id
    public static int awaitingSatelliteDataServiceUnlockResponse = -1;

    // flag, indicating: awaiting the response for an automatic unlock of the restrictions
    public static boolean awaitingAutoUnlockResponse = false;
    
}
