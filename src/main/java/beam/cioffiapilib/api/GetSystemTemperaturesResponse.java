/*
 * Reply holding six temperature readings named pcbA, pcbB, antennaA, antennaB, battery and
 * satellite, which toString lists after the header.
 */
package beam.cioffiapilib.api;

public final class GetSystemTemperaturesResponse extends APIObject {

    /**
     * The readings are held as strings and printed exactly as received; a null reading prints as
     * "null".
     */
    public static class temperature{
        public String pcbA;
        public String pcbB;
        public String antennaA;
        public String antennaB;
        public String battery;
        public String satellite;
    }

    public temperature temperature;

    @Override
    public String toString(){
        String res = "";

        if (header != null) {
            // All six readings are printed in a fixed order only when temperature is non-null;
            // otherwise the line ends at " -> ".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "  + (temperature !=null ?
                    "pcbA: "     + temperature.pcbA
                    + ", pcbB: "      + temperature.pcbB
                    + ", antennaA: "  + temperature.antennaA
                    + ", antennaB: "  + temperature.antennaB
                    + ", battery: "   + temperature.battery
                    + ", satellite: " + temperature.satellite:"");
        }

        return res;
    }
}
