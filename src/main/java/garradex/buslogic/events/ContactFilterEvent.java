/*
 * Carries a filter String, stored exactly as passed, null included.
 */
package garradex.buslogic.events;

public class ContactFilterEvent
{
    public String filter;

    public ContactFilterEvent(String filter)
    {
        this.filter = filter;
    }
}
