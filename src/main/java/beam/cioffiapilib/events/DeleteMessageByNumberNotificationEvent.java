/*
 * Despite the notification name, the payload is a DeleteMessageByNumberResponse, stored unchanged
 * in a public field.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.DeleteMessageByNumberResponse;

public class DeleteMessageByNumberNotificationEvent {
    public DeleteMessageByNumberResponse deleteMessageByNumberResponse;

    public DeleteMessageByNumberNotificationEvent(DeleteMessageByNumberResponse deleteMessageByNumberResponse){
        this.deleteMessageByNumberResponse=deleteMessageByNumberResponse;
    }
}
