/*
 * Integer codes for a message's delivery status and its direction, plus one process-wide flag.
 */
package garradex.buslogic.message;

public class Messaging {

    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_RECEIVED = 3;
    public static final int STATUS_PARTIALLY_SENT = 4;
    public static final int STATUS_DELETED = 5;

    public static final int MESSAGE_OUTGOING = 0;
    public static final int MESSAGE_INCOMING = 1;

    /**
     * Mutable static flag shared by every caller in the process; it starts out false.
     */
    public static boolean obtainedMessageList;
}
