/*
 * Holds an int position, stored unchanged by the constructor.
 */
package garradex.buslogic.events;

public class TabChangedEvent
{
    public int position;

    public TabChangedEvent(int position)
    {
        this.position = position;
    }
}
