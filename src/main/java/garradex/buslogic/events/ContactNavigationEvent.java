/*
 * Holds a public int position, assigned directly from the constructor argument.
 */
package garradex.buslogic.events;

public class ContactNavigationEvent
{
    public int position;

    public ContactNavigationEvent(int position)
    {
        this.position = position;
    }
}
