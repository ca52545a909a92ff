/*
 * Marker class without fields; its type alone is the signal.
 */
package garradex.buslogic.events;

public class ContactListScrollEvent
{
}
