/*
 * Carries one int connection state in a public, non-final field.
 */
package beam.cioffiapilib.events;

public class APIConnectionStateEvent {
    public int connectionState;

    public APIConnectionStateEvent(int connectionState) {
        this.connectionState = connectionState;
    }
}
