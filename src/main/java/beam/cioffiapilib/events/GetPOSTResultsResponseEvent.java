/*
 * Carries a GetTestReportResponse in a public field set by the constructor;
 * GetRuntimeResultsResponseEvent carries the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetTestReportResponse;

public class GetPOSTResultsResponseEvent {
    public GetTestReportResponse getTestReportResponse;

    public GetPOSTResultsResponseEvent(GetTestReportResponse getTestReportResponse){
        this.getTestReportResponse= getTestReportResponse;
    }
}
