/*
 * Holds the header-only result of deleting one message by id; toString gives type, version and
 * result, or an empty string without a header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for delete sms by id
 */
final public class DeleteMessageResponse extends APIObject {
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
