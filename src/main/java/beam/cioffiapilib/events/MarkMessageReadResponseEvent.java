/*
 * Carries one MarkMessageReadResponse in a public field assigned by the constructor, with no other
 * state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.MarkMessageReadResponse;

public class MarkMessageReadResponseEvent {
    public MarkMessageReadResponse markMessageReadResponse;

    public MarkMessageReadResponseEvent(MarkMessageReadResponse markMessageReadResponse){
        this.markMessageReadResponse= markMessageReadResponse;
    }
}
