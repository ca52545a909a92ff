/*
 * Request for one message by id; the constructor wraps the id in a nested message object under the
 * given header.
 */
package beam.cioffiapilib.api;

public class GetMessageRequest extends APIRequest {

    public static class message{
        public int msgid;
    }

    public message message;

    public GetMessageRequest(header header, int msgid) {
        super(header);
        message = new message();
        message.msgid = msgid;
    }
}
