/*
 * Carries a GetTestReportResponse in a public field set by the constructor, the same type
 * GetPOSTResultsResponseEvent holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetTestReportResponse;

public class GetRuntimeResultsResponseEvent {
    public GetTestReportResponse getTestReportResponse;

    public GetRuntimeResultsResponseEvent(GetTestReportResponse getTestReportResponse){
        this.getTestReportResponse= getTestReportResponse;
    }
}
