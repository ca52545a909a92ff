/*
 * Holds an int direction value, copied straight from the constructor argument.
 */
package garradex.buslogic.events;

public class HardwareInfoScrollEvent
{
    public int direction;

    public HardwareInfoScrollEvent(int direction)
    {
        this.direction = direction;
    }
}
