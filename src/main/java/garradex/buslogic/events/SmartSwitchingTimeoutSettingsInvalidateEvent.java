/*
 * Payload-free marker class with no fields and no declared constructor.
 */
package garradex.buslogic.events;

public class SmartSwitchingTimeoutSettingsInvalidateEvent
{
}
