/*
 * Reply holding the smartswitch timeout as an integer, which toString renders with the header
 * fields.
 */
package beam.cioffiapilib.api;

public final class GetSmartSwitchingTimeoutSettingsResponse extends APIObject{

    public static class smartswitch{
        public int timeout;
    }

    public smartswitch smartswitch;

    @Override
    public String toString() {

        String res = "";

        if (header != null) {
            // With a timeout of 30 the tail is " -> smartswitch:  timeout: 30", where the double
            // space comes from both labels.
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> smartswitch: "  + (smartswitch !=null ? " timeout: " + smartswitch.timeout:"");
        }
        return res;
    }
}
