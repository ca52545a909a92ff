/*
 * Carries a DeleteCallLogsResponse; the constructor is the only logic and just stores its
 * argument.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.DeleteCallLogsResponse;

public class DeleteCallLogsResponseEvent {
    public DeleteCallLogsResponse deleteCallLogsResponse;

    public DeleteCallLogsResponseEvent(DeleteCallLogsResponse deleteCallLogsResponse){
        this.deleteCallLogsResponse= deleteCallLogsResponse;
    }
}
