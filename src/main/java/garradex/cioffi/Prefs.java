package garradex.cioffi;

/**
 * <p>
 * A container for keys of shared preferences.
 * </p>
 * 
 *
 */
public class Prefs {

    /** Preference key, to store the position of the smart dialing prefix. */
    public static final String SMARTDIALING_PREFIX_POSITION_KEY = "prefs_smartdialingprefix_key";

    /** Preference key, to store whether the unrestricted operation from doze mode was requested. */
    public static final String DOZE_REQUESTED_KEY = "prefs_doze_key";
}
