/*
 * Payload-free marker class; it declares neither fields nor constructors.
 */
package garradex.buslogic.events;

public class SIMPINEnableOptionsInvalidEvent
{
}
