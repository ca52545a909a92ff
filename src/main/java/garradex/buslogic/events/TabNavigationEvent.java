/*
 * Holds one int position, copied straight from the constructor argument.
 */
package garradex.buslogic.events;

public class TabNavigationEvent
{
    public int position;

    public TabNavigationEvent(int position)
    {
        this.position = position;
    }
}
