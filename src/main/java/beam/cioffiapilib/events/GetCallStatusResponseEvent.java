/*
 * Carries a GetCallStatusResponse in a public field; the constructor performs no validation.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetCallStatusResponse;

public class GetCallStatusResponseEvent {
    public GetCallStatusResponse getCallStatusResponse;

    public GetCallStatusResponseEvent(GetCallStatusResponse getCallStatusResponse){
        this.getCallStatusResponse= getCallStatusResponse;
    }
}
