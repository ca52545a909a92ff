/*
 * Carries one GetLogLevelResponse in a public field assigned by the constructor.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetLogLevelResponse;

public class GetLogLevelResponseEvent {
    public GetLogLevelResponse getLogLevelResponse;

    public GetLogLevelResponseEvent(GetLogLevelResponse getLogLevelResponse){
        this.getLogLevelResponse= getLogLevelResponse;
    }
}
