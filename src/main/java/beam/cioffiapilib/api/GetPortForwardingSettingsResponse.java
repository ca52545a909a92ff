/*
 * Reply describing port forwarding as an enabled flag plus an array of entries, each holding an
 * address, a from port, a to port and a port type.
 */
package beam.cioffiapilib.api;

public final class GetPortForwardingSettingsResponse extends APIObject {

    public static class entries{
        public String ipaddress;
        public int fromport;
        public int porttype;
        public int toport;
    }

    public static class portforwarding{
        public boolean enabled;
        public  entries [] entries;
    }

    public portforwarding portforwarding;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // Only the enabled flag is written; the entries array does not appear in the text.
            res  =  "Type: " + header.type
                  + ", version: " + header.version
                  + ", result: " + header.result
                  + " -> portforwarding: " + (portforwarding != null ? ", enabled: " + portforwarding.enabled:"");
        }
        return res;
    }
}
