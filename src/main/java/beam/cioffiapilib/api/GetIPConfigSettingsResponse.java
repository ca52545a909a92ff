/*
 * Holds the device IP address and subnet mask as text and prints both after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for get IP Configuration message
 */
final public class GetIPConfigSettingsResponse extends APIObject{
    public ipconfig ipconfig;

    static public class ipconfig{
        public String ipaddress;
        public String subnetmask;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A null ipconfig body prints only 'ipconfig: '; null strings inside a present body
            // print as 'null'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "ipconfig: " +
                    (ipconfig != null ? " ipaddress: " + ipconfig.ipaddress +
                    ", subnetmask: " + ipconfig.subnetmask : "");
        }
        return out;
    }
}
