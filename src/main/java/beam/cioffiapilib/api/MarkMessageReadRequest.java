/*
 * Request that sets the read flag of one message by id; the constructor packs both values into a
 * nested mark object.
 */
package beam.cioffiapilib.api;

public class MarkMessageReadRequest extends APIRequest {

    public static class mark{
        public int msgid;
        public boolean read;
    }

    public mark mark;

    public MarkMessageReadRequest(header header, int msgid, boolean read) {
        super(header);
        mark = new mark();
        mark.msgid = msgid;
        mark.read = read;
    }
}
