/*
 * Holds one int type code; no constants here constrain its range.
 */
package garradex.buslogic.events;

public class CallLogToolbarEvent
{
    public int type;

    public CallLogToolbarEvent(int type)
    {
        this.type = type;
    }
}
