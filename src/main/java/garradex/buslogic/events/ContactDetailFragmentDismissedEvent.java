/*
 * Empty marker class; instances differ only by identity, not content.
 */
package garradex.buslogic.events;

public class ContactDetailFragmentDismissedEvent
{
}
