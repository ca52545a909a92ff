/*
 * Reply carrying a network selection mode integer, which toString prints after the header fields.
 */
package beam.cioffiapilib.api;

public final class GetNetworkSelectionModeResponse extends APIObject {

    public static class network{
        public int mode;
    }

    public network network;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {
                // The "cellular : " label is always written; with a network of mode 2 the tail
                // reads "cellular : , mode: 2".
                res  =  "Type: " + header.type
                        + ", version: " + header.version
                        + ", result: " + header.result
                        + " -> "
                        +"cellular : "
                        + (network != null ? ", mode: " + network.mode:"");
        }

        return res;

    }
}
