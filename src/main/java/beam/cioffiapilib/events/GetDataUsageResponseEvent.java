package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetDataUsageResponse;

/**
 * the event that is passed upon receiving an incoming Data Usage Response notification Message
 */
public class GetDataUsageResponseEvent {
    public GetDataUsageResponse getDataUsageResponse;

    /**
     * Keeps the given data usage response reference; null is accepted unchanged.
     */
    public GetDataUsageResponseEvent(GetDataUsageResponse getDataUsageResponse){
        this.getDataUsageResponse=getDataUsageResponse;
    }

}
