/*
 * Wraps one int direction, stored without any range check.
 */
package garradex.buslogic.events;

public class HelpScrollEvent
{
    public int direction;

    public HelpScrollEvent(int direction)
    {
        this.direction = direction;
    }
}
