/*
 * Carries one GetMessageListResponse in a public field assigned by the constructor, with no other
 * state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetMessageListResponse;

public class GetMessageListResponseEvent {
    public GetMessageListResponse getMessageListResponse;

    public GetMessageListResponseEvent(GetMessageListResponse getMessageListResponse){
        this.getMessageListResponse= getMessageListResponse;
    }
}
