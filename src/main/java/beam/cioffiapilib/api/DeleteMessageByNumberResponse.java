/*
 * Holds the result of deleting messages by sender number, echoing the number back in a removed
 * body, and formats both as one line.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for delete sms by from number
 */
final public class DeleteMessageByNumberResponse extends APIObject {
    public removed removed;

    public static class removed {
        public String number;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A missing removed body prints as 'number: null' through string concatenation, not as
            // an empty tail.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    ", number: " + (removed != null ? removed.number : null);
        }
        return out;
    }
}
