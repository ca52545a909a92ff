package beam.cioffiapilib.api;

/**
 * JSON request for deleting sms by from number
 */
public class DeleteMessageByNumberRequest extends APIRequest {
    public message message;

    public static class message {
        public String number;
    }

    /**
     * Always builds a fresh message block, so message is never null; number is stored as given,
     * null included.
     */
    public DeleteMessageByNumberRequest(header data, String number) {
        super(data);
        message = new message();
        message.number = number;
    }
}
