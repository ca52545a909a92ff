/*
 * Immutable record of one call's two parties and its start time; getCaller reduces a SIP URI to
 * its bare user part.
 */
package garradex.buslogic.sip;

import android.util.Log;

import garradex.buslogic.log.LogManager;

public class CallDetails {

    private static final String TAG = CallDetails.class.getSimpleName();

    private final String callerDisplayName;
    private final String caller;
    private final String calleeDisplayName;
    private final String callee;
    private final long startTime;

    public CallDetails(String callerDisplayName,
                       String caller,
                       String calleeDisplayName,
                       String callee,
                       long startTime) {
        this.callerDisplayName = callerDisplayName;
        this.caller = caller;
        this.calleeDisplayName = calleeDisplayName;
        this.callee = callee;
        this.startTime = startTime;
    }

    public String getCallee() {
        return callee;
    }

    public String getCallerDisplayName() {
        return callerDisplayName;
    }

    /**
     * Reduces a SIP URI to its user part: "sip:1001@host" is cut at the first '@' to "sip:1001",
     * then every "sip:" is removed, giving "1001". A value starting with "sip:" but lacking '@'
     * returns an empty string. Null, empty, or values not starting with "sip:" come back
     * unchanged.
     */
    public String getCaller() {

        LogManager.getInstance().log(Log.VERBOSE, TAG, "getCaller: " + caller);

        if (caller != null && caller.length() > 0) {
            if (caller.startsWith("sip:") && caller.contains("@")) {
                return caller.substring(0, caller.indexOf('@')).replace("sip:", "");
            } else if(caller.startsWith("sip:") && (!caller.contains("@"))) {
                return "";
            }
        }

        return caller;
    }

    public String getCalleeDisplayName() {
        return calleeDisplayName;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Prints the raw caller field, not the trimmed getCaller form.
     */
    @Override
    public String toString() {
        return "Caller: " + caller + ", Caller Name: " + callerDisplayName + ", Callee: " + callee + ", Callee Name: " + calleeDisplayName + ", startTime: " + startTime;
    }
}
