/*
 * Pairs an int tag with a phone number String; the constructor takes the tag first.
 */
package garradex.buslogic.events;

public class MessagingTransactionEvent
{
    public String phoneNumber;
    public int tag;

    public MessagingTransactionEvent(int tag, String phoneNumber)
    {
        this.tag = tag;
        this.phoneNumber = phoneNumber;
    }
}
