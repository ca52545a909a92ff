/*
 * Carries a phone number String, neither validated nor formatted by this class.
 */
package garradex.buslogic.events;

public class ContactPickerEvent
{
    public String phoneNumber;

    public ContactPickerEvent(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
}
