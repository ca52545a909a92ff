/*
 * Wraps one DeleteAllCallLogsResponse in a public field, set by the constructor and reassignable
 * afterwards.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.DeleteAllCallLogsResponse;

public class DeleteAllCallLogsResponseEvent {
    public DeleteAllCallLogsResponse deleteAllCallLogsResponse;

    public DeleteAllCallLogsResponseEvent(DeleteAllCallLogsResponse deleteAllCallLogsResponse){
        this.deleteAllCallLogsResponse= deleteAllCallLogsResponse;
    }
}
