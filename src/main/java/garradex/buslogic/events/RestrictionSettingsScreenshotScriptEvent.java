/*
 * Payload-free marker type; only its class identity carries meaning.
 */
package garradex.buslogic.events;

public class RestrictionSettingsScreenshotScriptEvent
{
}
