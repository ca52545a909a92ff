/*
 * Reply echoing back the number and read flag that were marked, which toString appends to the
 * header text.
 */
package beam.cioffiapilib.api;

public final class MarkReadMessageByNumberResponse extends APIObject {

    public static class marked {
        public String number;
        public boolean read;
    }

    public marked marked;

    @Override
    public String toString(){
        String res = "";

        if (header != null) {
            // There is no " -> " separator here: the marked fields follow result directly, as in
            // "result: 0, number: x, read: true".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + (marked != null ? ", number: " + marked.number
                    + ", read: " + marked.read : "");
        }

        return res;
    }
}
