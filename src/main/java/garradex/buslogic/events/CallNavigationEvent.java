/*
 * Holds one int position, stored as given without range checks.
 */
package garradex.buslogic.events;

public class CallNavigationEvent
{
    public int position;

    public CallNavigationEvent(int position)
    {
        this.position = position;
    }
}
