package beam.cioffiapilib.api;

/**
 * JSON request for deleting sms by id
 */
public class DeleteMessageRequest extends APIRequest {
    public message message;

    public static class message {
        public int msgid;
    }

    /**
     * Wraps the id in a new message block, so message is never null after construction.
     */
    public DeleteMessageRequest(header data, int msgid) {
        super(data);
        message = new message();
        message.msgid = msgid;
    }
}
