/*
 * Carries one GetMessageStatusResponse in a public field assigned by the constructor, with no
 * other state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetMessageStatusResponse;

public class GetMessageStatusResponseEvent {
    public GetMessageStatusResponse getMessageStatusResponse;

    public GetMessageStatusResponseEvent(GetMessageStatusResponse getMessageStatusResponse){
        this.getMessageStatusResponse= getMessageStatusResponse;
    }
}
