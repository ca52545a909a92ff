/*
 * Holds a log path from the log reply and prints it after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get log message
 */
final public class GetLogResponse extends APIObject{
    public log log;

    static public class log{
        public String path;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A null log body leaves just 'log: '; a null path prints ' path: null'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "log: " +
                    (log != null ? " path: " + log.path : "");
        }
        return out;
    }
}
