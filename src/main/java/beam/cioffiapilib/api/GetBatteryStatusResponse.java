/*
 * Holds battery charge, status code, voltage and presence and prints all four after the header in
 * one line.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for battery status message
 */
final public class GetBatteryStatusResponse extends APIObject{
    public battery battery;

    static public class battery{
        public int charge;
        public int status;
        /**
         * Stored as a double, so it prints in Java's decimal form, for example 12.6.
         */
        public double voltage;
        public boolean present;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A null battery body leaves the line ending in ' -> '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    (battery != null ? "charge: " + battery.charge +
                    ", status: " + battery.status +
                    ", voltage: " + battery.voltage +
                    ", present: " + battery.present : "");
        }
        return out;
    }
}
