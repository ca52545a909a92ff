/*
 * Carries one SendMessageResponse in a public field set at construction.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.SendMessageResponse;

public class SendMessageResponseEvent {
    public SendMessageResponse sendMessageResponse;

    public SendMessageResponseEvent(SendMessageResponse sendMessageResponse){
        this.sendMessageResponse= sendMessageResponse;
    }
}
