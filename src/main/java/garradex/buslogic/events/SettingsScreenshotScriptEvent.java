/*
 * Empty marker type relying on Java's implicit no-argument constructor.
 */
package garradex.buslogic.events;

public class SettingsScreenshotScriptEvent
{
}
