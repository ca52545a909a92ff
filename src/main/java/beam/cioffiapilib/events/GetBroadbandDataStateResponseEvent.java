/*
 * Wraps a GetBroadbandDataStateResponse as an event; the field is public and non-final, so readers
 * share it by reference.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetBroadbandDataStateResponse;

public class GetBroadbandDataStateResponseEvent {
    public GetBroadbandDataStateResponse getBroadbandDataStateResponse;

    public GetBroadbandDataStateResponseEvent(GetBroadbandDataStateResponse getBroadbandDataStateResponse){
        this.getBroadbandDataStateResponse= getBroadbandDataStateResponse;
    }
}
