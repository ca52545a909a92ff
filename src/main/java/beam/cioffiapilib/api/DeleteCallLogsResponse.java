/*
 * Holds the header-only result of deleting call logs; toString prints type, version and result, or
 * an empty string when the header is null.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for delete call logs message
 */
final public class DeleteCallLogsResponse extends APIObject{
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
