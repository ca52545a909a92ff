/*
 * Wraps one GetAutomaticSAPAActivationResponse as its own event type; the constructor stores the
 * argument as given, including null.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAutomaticSAPAActivationResponse;

public class GetAutomaticSAPAActivationResponseEvent {
    public GetAutomaticSAPAActivationResponse getAutomaticSAPAActivationResponse;

    public GetAutomaticSAPAActivationResponseEvent(GetAutomaticSAPAActivationResponse getAutomaticSAPAActivationResponse){
        this.getAutomaticSAPAActivationResponse= getAutomaticSAPAActivationResponse;
    }
}
