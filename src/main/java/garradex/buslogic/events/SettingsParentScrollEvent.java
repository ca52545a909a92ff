/*
 * Holds an int direction, assigned once by the single constructor.
 */
package garradex.buslogic.events;

public class SettingsParentScrollEvent
{
    public int direction;

    public SettingsParentScrollEvent(int direction)
    {
        this.direction = direction;
    }
}
