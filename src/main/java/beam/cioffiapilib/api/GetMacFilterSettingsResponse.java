/*
 * Holds the MAC filtering state with a list of MAC address entries and prints the state after the
 * header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get mac filtering setting
 */
final public class GetMacFilterSettingsResponse extends APIObject{
    public macfiltering macfiltering;

    public static class entries {
        public String macaddress;
    }

    public static class macfiltering {
        public int state;
        public entries[] entries;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // Entries are not printed; with state 2 the tail reads 'macfiltering: , state: 2', and
            // a null body leaves just 'macfiltering: '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "macfiltering: " +
                    (macfiltering != null ?
                            ", state: " + macfiltering.state : "");
        }
        return out;
    }
}
