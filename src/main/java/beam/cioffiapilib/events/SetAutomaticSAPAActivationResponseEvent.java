/*
 * Carries a GetAutomaticSAPAActivationResponse, a "Get" type despite the "Set" class name, in a
 * public field assigned by the constructor.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAutomaticSAPAActivationResponse;

public class SetAutomaticSAPAActivationResponseEvent {
    public GetAutomaticSAPAActivationResponse getAutomaticSAPAActivationResponse;

    public SetAutomaticSAPAActivationResponseEvent(GetAutomaticSAPAActivationResponse getAutomaticSAPAActivationResponse){
        this.getAutomaticSAPAActivationResponse= getAutomaticSAPAActivationResponse;
    }
}
