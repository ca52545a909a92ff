/*
 * Holds an int tag, stored directly by the constructor.
 */
package garradex.buslogic.events;

public class DashboardTransactionEvent
{
    public int tag;

    public DashboardTransactionEvent(int tag)
    {
        this.tag = tag;
    }
}
