/*
 * Request that turns automatic sapa activation on or off, storing the flag in a nested autosapa
 * object.
 */
package beam.cioffiapilib.api;

public class SetAutomaticSAPAActivationRequest extends APIRequest {

    public static class autosapa{
        public boolean active;
    }

    public autosapa autosapa;

    public SetAutomaticSAPAActivationRequest(header header, boolean isActive){
        super(header);
        autosapa = new autosapa();
        autosapa.active = isActive;
    }
}
