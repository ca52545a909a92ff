/*
 * Marker class with no state; only the type carries meaning.
 */
package garradex.buslogic.events;

public class DismissContactDetailEvent
{
}
