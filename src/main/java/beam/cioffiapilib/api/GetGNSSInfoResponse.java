/*
 * Holds a GNSS snapshot of integer power, active and fix codes, position, speed and accuracy
 * values kept as text, and satellite counts, and prints a short status summary after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for get gnss info message
 */
final public class GetGNSSInfoResponse extends APIObject {
    public gnss gnss;

    static public class gnss{
        public int powerStatus;
        public int active;
        public int fix;

        /**
         * Time, position, speed and accuracy values stay as strings, so no parsing or unit
         * handling happens here.
         */
        public String time;
        public String longitude;
        public String latitude;
        public String altitude;
        public String direction;
        public String groundSpeed;
        public String verticalSpeed;

        public String longitudeAccuracy;
        public String latitudeAccuracy;
        public String altitudeAccuracy;
        public String groundSpeedAccuracy;
        public String verticalSpeedAccuracy;

        public satellites satellites;

        /**
         * Pairs the number of satellites used with per-name entries, each holding a name and a
         * count.
         */
        static public class satellites{
            public int satellitesUsed;
            public static class entries{
                public String name;
                public int count;
            }

            public entries[] entries;
        }
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // The active code prints under the label status; position, accuracy and satellite data
            // are not printed.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "gnss: " +
                    (gnss != null ? " status: " + gnss.active
                    + ", powerStatus: " + gnss.powerStatus
                    + ", fix: " + gnss.fix
                    + ", time: " + gnss.time : "");
        }
        return out;
    }
}
