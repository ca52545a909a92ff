/*
 * Empty marker class with no fields or declared constructors.
 */
package garradex.buslogic.events;

public class ContactFavoriteRemovedEvent
{
}
