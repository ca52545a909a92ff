package beam.cioffiapilib.api;

/**
 * JSON reply for the clear all call logs message
 */
public class DeleteAllCallLogsResponse extends APIObject{
    /**
     * Only the header is reported; with no header the result is an empty string, never null.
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
