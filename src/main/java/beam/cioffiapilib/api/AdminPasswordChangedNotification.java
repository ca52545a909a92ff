package beam.cioffiapilib.api;

/**
 * JSON reply for the admin password set by user notification
 */
public class AdminPasswordChangedNotification extends APIObject{
    /**
     * Never returns null; without a header the text is empty, so a bare notification logs nothing.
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
