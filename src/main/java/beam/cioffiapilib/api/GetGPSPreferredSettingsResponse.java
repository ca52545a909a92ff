/*
 * Holds the preferred and secondary GNSS choices as integers and prints both after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get gps preferred setting message
 */
final public class GetGPSPreferredSettingsResponse extends APIObject{
    public gnss gnss;

    static public class gnss{
        public int preferred;
        public int secondary;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A null gnss body leaves just 'gnss: '; with values 1 and 2 it reads 'gnss:
            // preferred: 1, secondary: 2'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "gnss: " +
                    (gnss != null ? " preferred: " + gnss.preferred
                    + ", secondary: " + gnss.secondary : "");
        }
        return out;
    }
}
