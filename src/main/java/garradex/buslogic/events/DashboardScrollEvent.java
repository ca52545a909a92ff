/*
 * Holds an int direction code; no constants here define valid values.
 */
package garradex.buslogic.events;

public class DashboardScrollEvent
{
    public int direction;

    public DashboardScrollEvent(int direction)
    {
        this.direction = direction;
    }
}
