/*
 * Holds the emergency number as text in a network body and prints it after the header.
 */
package beam.cioffiapilib.api;

/**
 *  JSON reply for the get emergency number setting message
 */
final public class GetEmergencyNumberSettingResponse extends APIObject{
    public network network;

    static public class network{
        public String emergencyNumber;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A null network body prints only 'network: ', while a null number inside it prints '
            // emergency: null'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "network: " + (network != null ? " emergency: " + network.emergencyNumber : "");
        }
        return out;
    }
}
