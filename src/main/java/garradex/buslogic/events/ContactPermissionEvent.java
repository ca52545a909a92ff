/*
 * Wraps one boolean granted flag, stored as given at construction.
 */
package garradex.buslogic.events;

public class ContactPermissionEvent
{
    public boolean granted;

    public ContactPermissionEvent(boolean granted)
    {
        this.granted = granted;
    }
}
