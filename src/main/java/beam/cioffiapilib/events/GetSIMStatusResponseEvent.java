/*
 * Carries one GetSIMStatusResponse in a public field assigned by the constructor, with no other
 * state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSIMStatusResponse;

public class GetSIMStatusResponseEvent {
    public GetSIMStatusResponse getSIMStatusResponse;

    public GetSIMStatusResponseEvent(GetSIMStatusResponse getSIMStatusResponse){
        this.getSIMStatusResponse= getSIMStatusResponse;
    }
}
