/*
 * Reply holding a broadband mode integer, which toString prints after the header fields when
 * present.
 */
package beam.cioffiapilib.api;

public class GetSatelliteDataModeSettingResponse extends APIObject {
    public static class broadband {
        public int mode;
    }

    public broadband broadband;

    @Override
    public String toString(){
        String res = "";

        if (header != null) {
            // A null broadband leaves the text ending at " -> "; nothing is output at all without
            // a header.
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "  + (broadband != null ? "mode: " + broadband.mode : "");
        }
        return res;
    }
}
