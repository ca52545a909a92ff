/*
 * Carries a GetNetworkRegistrationStatusResponse in a public field set by the constructor; the
 * field type's name includes "Status", which the class name leaves out.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetNetworkRegistrationStatusResponse;

public class GetNetworkRegistrationResponseEvent {
    public GetNetworkRegistrationStatusResponse getNetworkRegistrationStatusResponse;

    public GetNetworkRegistrationResponseEvent(GetNetworkRegistrationStatusResponse getNetworkRegistrationStatusResponse){
        this.getNetworkRegistrationStatusResponse= getNetworkRegistrationStatusResponse;
    }
}
