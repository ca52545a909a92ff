/*
 * Carries one GetMessageResponse in a public field that the constructor assigns.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetMessageResponse;

public class GetMessageResponseEvent {
    public GetMessageResponse getMessageResponse;

    public GetMessageResponseEvent(GetMessageResponse getMessageResponse){
        this.getMessageResponse= getMessageResponse;
    }
}
