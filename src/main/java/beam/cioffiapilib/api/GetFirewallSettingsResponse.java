/*
 * Holds the firewall state and a list of rule entries, each with an IP address, port type, from
 * and to ports, and protocol code, and prints the state after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get firewall setting
 */
final public class GetFirewallSettingsResponse extends APIObject{
    public firewall firewall;

    public static class entries {
        public String ipaddress;
        public int porttype;
        public int fromport;
        public int toport;
        public int protocol;
    }

    public static class firewall {
        public int state;
        public entries[] entries;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // Entries are left out of the text; with state 1 the tail reads 'firewall: , state:
            // 1'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "firewall: " +
                    (firewall != null ?
                            ", state: " + firewall.state : "");
        }
        return out;
    }
}
