/*
 * Holds the broadband data mode with uplink and downlink speeds and formats them after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the broadband enable data message
 */
public class GetBroadbandDataStateResponse extends APIObject{
    public broadband broadband;

    static public class broadband{
        /**
         * All three are ints declared in one statement; the speeds print under the shorter labels
         * up and down.
         */
        public int mode, uplinkspeed, downlinkspeed;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // When broadband is null the literal text 'null' is printed, so the line ends in
            // 'broadband: null'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "broadband: " +
                    (broadband != null ? "mode: " + broadband.mode +
                    ", up: " + broadband.uplinkspeed +
                    ", down: " + broadband.downlinkspeed : "null");
        }
        return out;
    }
}
