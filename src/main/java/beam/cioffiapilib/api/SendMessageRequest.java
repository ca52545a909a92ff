/*
 * Request to send a text message; the constructor places the destination number and the content
 * into a nested message object under the header.
 */
package beam.cioffiapilib.api;

public class SendMessageRequest extends APIRequest {

    public static class message{
        public String content;
        public String number;
    }

    public message message;

    public SendMessageRequest(APIRequest.header header, String number, String content) {
        super(header);
        message = new message();
        message.number = number;
        message.content = content;
    }
}
