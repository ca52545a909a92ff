/*
 * Holds the log level as an integer and a log path as text, and prints both after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get log level message
 */
final public class GetLogLevelResponse extends APIObject{
    public log log;

    static public class log{
        public String path;
        public int level;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // The level prints before the path; a null log body leaves just 'log: '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "log: " +
                    (log != null ? " level: " + log.level
                    + ", path: " + log.path : "");
        }
        return out;
    }
}
