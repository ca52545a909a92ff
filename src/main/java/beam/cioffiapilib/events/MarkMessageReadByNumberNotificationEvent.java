/*
 * Carries a MarkReadMessageByNumberResponse in a public field set by the constructor; the field
 * type's word order differs from the class name's.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.MarkReadMessageByNumberResponse;

public class MarkMessageReadByNumberNotificationEvent {
    public MarkReadMessageByNumberResponse markReadMessageByNumberResponse;

    public MarkMessageReadByNumberNotificationEvent(MarkReadMessageByNumberResponse markReadMessageByNumberResponse){
        this.markReadMessageByNumberResponse= markReadMessageByNumberResponse;
    }
}
