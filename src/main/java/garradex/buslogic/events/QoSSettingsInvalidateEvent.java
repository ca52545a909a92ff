/*
 * Empty marker class with no state or declared constructor.
 */
package garradex.buslogic.events;

public class QoSSettingsInvalidateEvent
{
}
