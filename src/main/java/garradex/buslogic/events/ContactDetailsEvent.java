/*
 * Holds a reference to a Contact, stored without copying or validation.
 */
package garradex.buslogic.events;

import garradex.buslogic.contact.Contact;

public class ContactDetailsEvent
{
    public Contact contact;

    public ContactDetailsEvent(Contact contact)
    {
        this.contact = contact;
    }
}
