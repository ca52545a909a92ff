/*
 * Payload-free marker type using the implicit no-argument constructor.
 */
package garradex.buslogic.events;

public class ContactFavoriteEvent
{
}
