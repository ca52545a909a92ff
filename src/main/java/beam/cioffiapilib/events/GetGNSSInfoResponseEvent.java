/*
 * Wraps a GetGNSSInfoResponse, the same payload type GetGNSSInfoResponseNotificationEvent carries;
 * the class alone tells them apart.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetGNSSInfoResponse;

public class GetGNSSInfoResponseEvent {

    public GetGNSSInfoResponse getGNSSInfoResponse;

    public GetGNSSInfoResponseEvent(GetGNSSInfoResponse getGNSSInfoResponse){
        this.getGNSSInfoResponse=getGNSSInfoResponse;
    }
}
