/*
 * Reply holding a QoS enabled flag and a from/to port pair, which toString renders in one line
 * with the header.
 */
package beam.cioffiapilib.api;

public final class GetQOSSettingsResponse extends APIObject {


    public static class qos{
        public boolean enabled;
        public int fromPort;
        public  int toPort;
    }

    public qos qos;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // For example, enabled true with ports 5000 and 6000 gives " -> enabled: true, from:
            // 5000, to: 6000".
            res  =  "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "
                    + (qos != null ? "enabled: " + qos.enabled + ", from: " + qos.fromPort + ", to: " + qos.toPort : "");
        }
        return res;
    }
}
