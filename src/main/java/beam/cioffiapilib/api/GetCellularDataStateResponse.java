/*
 * Holds the cellular data mode in a body class named broadband and prints it after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the cellular enable data message
 */
public class GetCellularDataStateResponse extends APIObject{
    public broadband broadband;

    static public class broadband{
        public int mode;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // A missing body prints the literal text 'null', giving 'broadband: null'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "broadband: " +
                    (broadband != null ? "mode: " + broadband.mode : "null");
        }
        return out;
    }
}
