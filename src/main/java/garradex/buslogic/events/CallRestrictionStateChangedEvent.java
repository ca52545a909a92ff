/*
 * Payload-free marker type; instances carry no state beyond their class.
 */
package garradex.buslogic.events;

public class CallRestrictionStateChangedEvent
{
}
