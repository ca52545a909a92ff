/*
 * Holds the audible alert mode as an integer and formats it after the header in one line.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get alert setting message
 */
final public class GetAudibleAlertSettingResponse extends APIObject{

    public static class alert{
        public int mode;
    }

    public alert alert;

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // With mode 2 the tail reads 'alert:  mode: 2', two spaces after the colon; a null
            // alert leaves just 'alert: '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "alert: " + (alert != null ? " mode: " + alert.mode : "");
        }
        return out;
    }
}
