/*
 * Payload-free marker type relying on Java's implicit default constructor.
 */
package garradex.buslogic.events;

public class DashboardScreenshotScriptEvent
{
}
