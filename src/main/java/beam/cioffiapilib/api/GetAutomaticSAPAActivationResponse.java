/*
 * Holds whether automatic SAPA activation is on, in an autosapa body, and formats it after the
 * header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the automatic sapa setting
 */
public class GetAutomaticSAPAActivationResponse extends APIObject{
    public autosapa autosapa;

    public static class autosapa{
        public boolean active;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // Gives an empty string without a header; a null autosapa body prints only 'autosapa:
            // '.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "autosapa: " + (autosapa != null ? "active: " + autosapa.active : "");
        }
        return out;
    }
}
