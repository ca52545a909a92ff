/*
 * Empty marker object with one no-argument constructor and no payload fields.
 */
package garradex.buslogic.events;

public class AddCurrentContactToFavoriteEvent
{
    public AddCurrentContactToFavoriteEvent()
    {
    }
}
