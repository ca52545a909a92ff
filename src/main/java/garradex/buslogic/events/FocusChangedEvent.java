/*
 * Wraps a single mutable boolean hasFocus, assigned once at construction.
 */
package garradex.buslogic.events;

public class FocusChangedEvent
{
    public boolean hasFocus;

    public FocusChangedEvent(boolean hasFocus)
    {
        this.hasFocus = hasFocus;
    }
}
