/*
 * Carries one GetManualSAPAStateResponse in a public, non-final field that the constructor assigns
 * and any holder may overwrite.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetManualSAPAStateResponse;

public class GetManualSAPAStateResponseEvent {
    public GetManualSAPAStateResponse getManualSAPAStateResponse;

    public GetManualSAPAStateResponseEvent(GetManualSAPAStateResponse getManualSAPAStateResponse){
        this.getManualSAPAStateResponse= getManualSAPAStateResponse;
    }
}
