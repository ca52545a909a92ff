/*
 * Holds the reply to a GNSS registration request, echoing the register flag, and formats it as one
 * line.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the gnss register for updates request
 */
final public class GNSSRegisterForUpdatesResponse extends APIObject{

    public static class gnss {
        public boolean register;
    }
    public gnss gnss;

    @Override
    public String toString() {
        String out = "";
        // An empty string comes back when the header is null; a missing gnss body leaves the line
        // ending in ' -> '.
        if(header != null){
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    (gnss != null ? "register: " + gnss.register :"");
        }
        return out;
    }
}
