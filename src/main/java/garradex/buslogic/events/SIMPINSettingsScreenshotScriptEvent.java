/*
 * Empty marker class; the type itself is the entire message.
 */
package garradex.buslogic.events;

public class SIMPINSettingsScreenshotScriptEvent
{
}
