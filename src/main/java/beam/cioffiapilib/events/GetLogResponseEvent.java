/*
 * Carries one GetLogResponse in a public field set at construction.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetLogResponse;

public class GetLogResponseEvent {
    public GetLogResponse getLogResponse;

    public GetLogResponseEvent(GetLogResponse getLogResponse){
        this.getLogResponse= getLogResponse;
    }
}
