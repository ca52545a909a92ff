/*
 * Holds the current call status as one integer and formats it after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for get incoming call status
 */
final public class GetCallStatusResponse extends APIObject{
    public callstatus callstatus;

    static public class callstatus{
        public int value;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // With value 1 the tail reads 'callstatus: , value: 1', the comma coming from the
            // value label; null prints only 'callstatus: '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "callstatus: " +
                    (callstatus != null ? ", value: " + callstatus.value :"");
        }
        return out;
    }
}
