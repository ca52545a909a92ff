/*
 * Payload-free marker class; it declares no fields and no constructor.
 */
package garradex.buslogic.events;

public class IPConfigSettingsInvalidateEvent
{
}
