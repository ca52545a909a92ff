/*
 * Reply holding satellite signal, sqi, lqi and rssi values plus a single cellular signal value,
 * which toString prints together after the header.
 */
package beam.cioffiapilib.api;

public final class GetSignalStrengthResponse extends APIObject {

    public static class satellite {
        public int signal;
        public int sqi;
        public int lqi;
        public int rssi;
    }

    public static class cellular{
        public int signal;
    }

    public satellite satellite;
    public cellular cellular;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {
            // Each side is null-checked separately; with only cellular 3 the tail reads " ->
            // satellite: , cellular: 3", and satellite values start with ", signal: ".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> satellite: " + (satellite != null ? ", signal: " + satellite.signal + ", sqi: " + satellite.sqi
                             + ", lqi: " + satellite.lqi
                             + ", rssi: " + satellite.rssi : "")
                    +", cellular: " + (cellular != null? cellular.signal:"");

        }
        return res;

    }
}
