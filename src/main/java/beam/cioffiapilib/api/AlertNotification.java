/*
 * Holds an alert notification with one integer alert type and formats the header and that type as
 * a single text line.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the alert notification
 */
final public class AlertNotification extends APIObject{
    public alert alert;

    public static class alert {
        public int type;
    }

    @Override
    public String toString() {
        String out = "";
        // Without a header the result is empty, even when alert is set.
        if(header != null){
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    (alert != null ? "type: " + alert.type : "");
        }
        return out;
    }
}
