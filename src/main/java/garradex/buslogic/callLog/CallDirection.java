/*
 * Int codes for a call's direction: incoming, outgoing or missed.
 */
package garradex.buslogic.callLog;

public class CallDirection {

    public static final int CALL_DIRECTION_INCOMING = 0;
    public static final int CALL_DIRECTION_OUTGOING =  1;
    public static final int CALL_DIRECTION_MISSED =  2;

}
