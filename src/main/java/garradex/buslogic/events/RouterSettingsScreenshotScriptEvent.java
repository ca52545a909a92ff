/*
 * Marker class without fields, relying on the implicit default constructor.
 */
package garradex.buslogic.events;

public class RouterSettingsScreenshotScriptEvent
{
}
