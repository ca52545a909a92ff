/*
 * Holds one int direction, assigned unchanged by the constructor.
 */
package garradex.buslogic.events;

public class GNSSInfoScrollEvent
{
    public int direction;

    public GNSSInfoScrollEvent(int direction)
    {
        this.direction = direction;
    }
}
