/*
 * Request carrying SIM PIN settings, made of an enabled flag plus the current and new PIN; the
 * caller builds the sim object and it is stored as given.
 */
package beam.cioffiapilib.api;

public class ModifySIMPINRequest  extends APIRequest {

    public static class sim {
        public boolean enabled;
        public String currentpin;
        public String newpin;
    }

    public sim sim;

    public ModifySIMPINRequest(header header, ModifySIMPINRequest.sim sim) {
        super(header);
        this.sim = sim;
    }
}
