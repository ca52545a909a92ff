package garradex.cioffi;

import android.content.Context;
import android.util.Log;

import garradex.buslogic.log.LogManager;
import garradex.buslogic.sip.SIPConfig;
import garradex.buslogic.sip.SIPCredentials;

/**
 * Connection info data for CIOFFI, like hardcoded ips, usernames and passwords.
 * 
 *
 */
public class ConnectionInfo {

    private static final String TAG = ConnectionInfo.class.getSimpleName();
    
    private final static String CIOFFI_EMERGENCYSIP_DISPLAYNAME = "emergency-calls-only";
    public final static String CIOFFI_EMERGENCYSIP_USERNAME = "emergency-calls-only";
    public final static String CIOFFI_EMERGENCYSIP_PASSWORD = "password";
    private final static String CIOFFI_EMERGENCYSIP_AUTHNAME = "emergency-calls-only";
    
    private final static String CIOFFI_SIP_DISPLAYNAME_FULL = "user-1";
    public final static String CIOFFI_SIP_USERNAME_FULL = "user-1";
    public final static String CIOFFI_SIP_PASSWORD_FULL = "password";
    private final static String CIOFFI_SIP_AUTHNAME_FULL = "user-1";
    
    /** The CIOFFI API listens by default on this port for incoming requests */
    public static final int CIOFFI_API_PORT = 51234;

    /** The CIOFFI SIP port */
    private static final int CIOFFI_SIP_PORT = 5060;

    /** the CIOFFI IP (hardcoded) */
    public static String CIOFFI_API_IP = "we.local";
    /**
     * the CIOFFI SIP IP (ATM it is the same as the CIOFFI API IP)
     */
    public static String CIOFFI_SIP_IP = "we.local";
    

    
    /**
     * Instantiates a new and specifically parameterized {@link SIPConfig} object.
     * 
     * @param context The context, required to check the call restriction setting
     * @param emergency <code>true</code> if the SIPConfig must be generated for an EMERGENCY USER, <code>false</code> if FULL PRODUCT USER
     * 
     * @return the specifically parameterized {@link SIPConfig} object
     */
    public static SIPConfig createSIPConfig(Context context, boolean emergency) {
        // flag, true if call restriction is disabled and the default password is used for SIP registration
        boolean usingDefaultPassword;
        // password for the SIP registration, the default one unless a cached password is available
        String password = CIOFFI_SIP_PASSWORD_FULL;
        
        LogManager.getInstance().log(Log.DEBUG, TAG, "createSIPConfig, emergency user: " + emergency);
        // This logs true when the call setting is missing, because a missing setting is treated as
        // restricted.
        LogManager.getInstance().log(Log.DEBUG, TAG, "createSIPConfig, Call restriction setting: " + (CioffiStatus.getRestrictionSettings().call == null || CioffiStatus.getRestrictionSettings().call.enabled));
        
        // Restriction counts as disabled only when the call setting exists and is explicitly off.
        // A null setting takes the restricted path.
        final Restrictions restrictions = new Restrictions(context);
        // Check if call restriction is enabled (default should be true)
        if(CioffiStatus.getRestrictionSettings().call != null && !CioffiStatus.getRestrictionSettings().call.enabled) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Call restriction is disabled, using default password for SIP reg");
            usingDefaultPassword = true;
        } else {
            // Without a cached password the default password is still used, but the
            // usingDefaultPassword flag stays false.
            if (restrictions.hasCachedPassword(Restriction.CALL_RESTRICTION)) {
                password = restrictions.getSecureString(Restriction.CALL_RESTRICTION);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Call restriction enabled, using cached password");
            }
            usingDefaultPassword = false;
        }
        
        // if we are going to remove, or add a user, this is where the SIPCredentials for identification by the
        // CIOFFI are constructed.
        // keep the 3 strings in the constructor synched! authName == username == displayName
        final SIPCredentials cioffiCredentials;
        if (emergency) {
            // The emergency user always gets its fixed password with both flags true, regardless
            // of the restriction state.
            cioffiCredentials = new SIPCredentials(CIOFFI_EMERGENCYSIP_DISPLAYNAME, CIOFFI_EMERGENCYSIP_USERNAME,
                    CIOFFI_EMERGENCYSIP_AUTHNAME, CIOFFI_EMERGENCYSIP_PASSWORD, true, true);
        } else {
            // The full user gets the restriction-dependent password and flag worked out above.
            cioffiCredentials = new SIPCredentials(CIOFFI_SIP_DISPLAYNAME_FULL, CIOFFI_SIP_USERNAME_FULL,
                    CIOFFI_SIP_AUTHNAME_FULL, password, false, usingDefaultPassword);
        }
        // CIOFFI_SIP_IP is mutable, so the config takes whatever value it holds at call time, and
        // it is used for both host arguments.
        return new SIPConfig(CIOFFI_SIP_IP, CIOFFI_SIP_PORT, CIOFFI_SIP_IP, cioffiCredentials);
    }
    
}
