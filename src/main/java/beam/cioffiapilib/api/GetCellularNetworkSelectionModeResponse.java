/*
 * Holds the network selection mode plus a list of networks, each with a name and integer status,
 * and formats the mode after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get cellular network mode message
 */
final public class GetCellularNetworkSelectionModeResponse  extends APIObject{
    public cellularnetworks cellularnetworks;

    static public class cellularnetworks{
        public int mode;
        public network[] network;
    }

    static public class network{
        public String name;
        public int status;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // The network list is left out of the text; only mode is printed, and nothing follows
            // ' -> ' when the body is null.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    (cellularnetworks != null ? "mode: " + cellularnetworks.mode : "");
        }
        return out;
    }
}
