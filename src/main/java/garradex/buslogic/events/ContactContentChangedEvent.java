/*
 * Payload-free marker class with only the implicit default constructor.
 */
package garradex.buslogic.events;

public class ContactContentChangedEvent
{
}
