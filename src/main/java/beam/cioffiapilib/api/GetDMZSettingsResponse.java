/*
 * Holds whether DMZ is enabled and the DMZ host IP address as text, and prints both after the
 * header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get dmz settings message
 */
final public class GetDMZSettingsResponse extends APIObject{
    public dmz dmz;

    static public class dmz{
        public boolean enabled;
        public String ipaddress;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A null ipaddress prints as 'null'; a null dmz body prints nothing after ' -> '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    (dmz != null ? "enabled: " + dmz.enabled +
                    ", ipaddress: " + dmz.ipaddress : "");
        }
        return out;
    }
}
