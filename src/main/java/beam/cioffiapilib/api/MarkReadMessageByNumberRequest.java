/*
 * Request that sets a read flag by number string rather than by id; the constructor packs both
 * values into a nested message object.
 */
package beam.cioffiapilib.api;

public class MarkReadMessageByNumberRequest extends APIRequest {

    public static class message{
        public String number;
        public boolean read;
    }

    public message message;

    public MarkReadMessageByNumberRequest(APIRequest.header header, String number, boolean read) {
        super(header);
        message = new message();
        message.number = number;
        message.read = read;
    }
}
