/*
 * Holds one final boolean expanded flag, fixed once the constructor runs.
 */
package garradex.buslogic.events;

public class ContactListSearchExpandedEvent
{
    public final boolean expanded;

    public ContactListSearchExpandedEvent(boolean expanded)
    {
        this.expanded = expanded;
    }
}
