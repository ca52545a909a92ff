/*
 * Empty marker type; its class alone distinguishes it from other objects.
 */
package garradex.buslogic.events;

public class IncomingCallCancelledEvent
{
}
