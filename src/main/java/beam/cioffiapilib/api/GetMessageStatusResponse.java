/*
 * Reply reporting a status update for one message, made of its id, status and read flag, and
 * formatting it as a single line.
 */
package beam.cioffiapilib.api;

public final class GetMessageStatusResponse extends APIObject {

    public static class update{
        public int msgid;
        public int status;
        public boolean read;
    }

    public update update;

    @Override
    public String toString(){

        String res = "";

        // The payload is printed only when the header is present; a null update leaves nothing
        // after the arrow, as in "... -> ".
        if (header != null) {
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "  + (update != null ? "msgid: " + update.msgid + ", status:" + update.status + ", read: " +
                                     update.read : "");
        }
        return res;
    }
}
