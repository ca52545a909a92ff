/*
 * Holds an array of call log entries, each with number, time text, duration, type and id, and
 * summarises it by count.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for get call logs message
 */
final public class GetCallLogsResponse extends APIObject{
    public logs[] logs;

    static public class logs{
        public String number;
        public String time;
        public int duration;
        public int type;
        public int id;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // Only the array length is printed, so an empty array gives ' log size: 0' and a null
            // array prints nothing after 'logs: '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "logs: " +
                    (logs != null ? " log size: " + logs.length : "");
        }
        return out;
    }
}
