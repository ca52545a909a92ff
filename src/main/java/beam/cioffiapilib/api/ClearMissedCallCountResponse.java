package beam.cioffiapilib.api;

/**
 * JSON reply for the reset missed call count
 */
public class ClearMissedCallCountResponse extends APIObject{

    /**
     * Carries only the header, so the result code is the whole answer; a missing header gives an
     * empty string.
     */
    @Override
    public String toString() {
        String out = "";
        if(header != null){
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result;
        }
        return out;
    }
}
