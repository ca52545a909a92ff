package beam.cioffiapilib.events;

import beam.cioffiapilib.api.DeleteMessageResponse;

/**
 * the event that is passed upon receiving an incoming Delete Message Response notification Message
 */
public class DeleteMessageResponseEvent {
    public DeleteMessageResponse deleteMessageResponse;

    /**
     * Keeps the given response reference unchanged, and accepts null as well.
     */
    public DeleteMessageResponseEvent(DeleteMessageResponse deleteMessageResponse){
        this.deleteMessageResponse=deleteMessageResponse;
    }
}
