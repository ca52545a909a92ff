/*
 * Holds a final reference to the caller's contact list; the list itself is not copied and stays
 * mutable.
 */
package garradex.buslogic.events;

import java.util.ArrayList;

import garradex.buslogic.contact.Contact;

public class ContactRetrievalEvent
{
    public final ArrayList<Contact> contacts;

    public ContactRetrievalEvent(ArrayList<Contact> contacts)
    {
        this.contacts = contacts;
    }
}
