/*
 * Notification for one missed call, carrying its time and number as strings, which toString prints
 * after the header.
 */
package beam.cioffiapilib.api;

public class MissedCallNotification extends APIObject {

    public static class missedcall {
        public String time;
        public String number;
    }

    public missedcall missedcall;

    @Override
    public String toString(){

        String res = "";
        if (header != null) {

            // Here a missing payload is shown as the word "null" rather than an empty string,
            // giving "missedcall: null".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "
                    + "missedcall: " + (missedcall == null? "null":"number: " + missedcall.number + ", time: " + missedcall.time);
        }

        return res;
    }
}
