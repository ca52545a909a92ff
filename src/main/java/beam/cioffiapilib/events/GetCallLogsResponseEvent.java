/*
 * Wraps one GetCallLogsResponse, stored as given by the constructor.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetCallLogsResponse;

public class GetCallLogsResponseEvent {
    public GetCallLogsResponse getCallLogsResponse;

    public GetCallLogsResponseEvent(GetCallLogsResponse getCallLogsResponse){
        this.getCallLogsResponse= getCallLogsResponse;
    }
}
