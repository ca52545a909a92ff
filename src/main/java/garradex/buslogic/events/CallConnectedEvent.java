/*
 * Empty marker class relying on the implicit default constructor; no payload.
 */
package garradex.buslogic.events;

public class CallConnectedEvent
{
}
