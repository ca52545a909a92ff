package garradex.buslogic.sip;

/**
 * The state of the single call line SIPManager tracks: the SDK session id (-1 when there is none),
 * whether a call is established (session state) or ringing in (receive state), the parties and
 * the start time. reset() returns every field to its initial value.
 */
public class SIPSession {

    private static final long INVALID_SESSION_ID = -1L;

    private long sessionId;
    private boolean sessionState;
    private boolean recvCallState;
    private String callerDisplayName;
    private String caller;
    private String calleeDisplayName;
    private String callee;
    private long startTime;

    public SIPSession() {
        reset();
    }

    /**
     * Clears the line: no session, nothing established or ringing, empty parties, start time 0.
     */
    public void reset() {
        sessionId = INVALID_SESSION_ID;
        sessionState = false;
        recvCallState = false;
        callerDisplayName = "";
        caller = "";
        calleeDisplayName = "";
        callee = "";
        startTime = 0L;
    }

    /**
     * @return the SDK session id, or -1 when the line holds no session
     */
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return true while a call is established (or being placed) on the line
     */
    public boolean getSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * @return true while an incoming call waits to be answered on the line
     */
    public boolean getRecvCallState() {
        return recvCallState;
    }

    public void setRecvCallState(boolean recvCallState) {
        this.recvCallState = recvCallState;
    }

    /**
     * Null names and addresses are stored as empty strings.
     */
    public void setCallDetails(String callerDisplayName, String caller, String calleeDisplayName, String callee, long startTime) {
        this.callerDisplayName = callerDisplayName == null ? "" : callerDisplayName;
        this.caller = caller == null ? "" : caller;
        this.calleeDisplayName = calleeDisplayName == null ? "" : calleeDisplayName;
        this.callee = callee == null ? "" : callee;
        this.startTime = startTime;
    }

    /**
     * @return a snapshot of the line's parties and start time; never null
     */
    public CallDetails getCallDetails() {
        return new CallDetails(callerDisplayName, caller, calleeDisplayName, callee, startTime);
    }

    /**
     * Sets the start time kept in the call details, e.g. when the call connects.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
