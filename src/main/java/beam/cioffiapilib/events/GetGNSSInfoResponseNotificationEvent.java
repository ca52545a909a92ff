/*
 * Carries the same GetGNSSInfoResponse type as GetGNSSInfoResponseEvent, so listeners tell the two
 * apart only by event class.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetGNSSInfoResponse;

public class GetGNSSInfoResponseNotificationEvent {
    public GetGNSSInfoResponse getGNSSInfoResponse;

    public GetGNSSInfoResponseNotificationEvent( GetGNSSInfoResponse getGNSSInfoResponse){
        this.getGNSSInfoResponse=getGNSSInfoResponse;
    }
}
