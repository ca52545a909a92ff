/*
 * Marker class without state; only its type is meaningful.
 */
package garradex.buslogic.events;

public class TouchHelperSwipeEvent
{
}
