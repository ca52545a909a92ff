/*
 * Holds the cellular data roaming flag in a cellular body and prints it after the header as
 * 'roaming: true' or 'roaming: false'.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the cellular data roaming setting flag
 */
final public class GetCellularRoamingSettingResponse extends APIObject{
    public cellular cellular;

    static public class cellular{
        public boolean roaming;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // An empty string comes back without a header, and nothing follows ' -> ' when
            // cellular is null.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    (cellular != null ? "roaming: " + cellular.roaming : "");
        }
        return out;
    }
}
