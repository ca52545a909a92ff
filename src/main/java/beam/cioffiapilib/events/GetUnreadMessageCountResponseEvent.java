/*
 * Carries one GetUnreadMessageCountResponse in a public field assigned by the constructor, with no
 * other state or methods.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetUnreadMessageCountResponse;

public class GetUnreadMessageCountResponseEvent {
    public GetUnreadMessageCountResponse getUnreadMessageCountResponse;

    public GetUnreadMessageCountResponseEvent(GetUnreadMessageCountResponse getUnreadMessageCountResponse){
        this.getUnreadMessageCountResponse= getUnreadMessageCountResponse;
    }
}
