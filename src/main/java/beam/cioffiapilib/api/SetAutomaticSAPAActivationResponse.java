/*
 * Reply echoing the autosapa active flag, which toString prints after the header fields.
 */
package beam.cioffiapilib.api;

public class SetAutomaticSAPAActivationResponse extends APIObject {
    public static class autosapa {
        public boolean active;
    }

    public autosapa autosapa;

    @Override
    public String toString(){

        String res = "";
        if (header != null) {

            // A missing autosapa leaves "autosapa: " with nothing after it; without a header the
            // text is empty.
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "
                    + "autosapa: " + (autosapa != null ? "active: " + autosapa.active:"");
        }

        return res;
    }
}
