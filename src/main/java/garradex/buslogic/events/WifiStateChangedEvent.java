/*
 * Wraps one public boolean enabled flag, set by the constructor.
 */
package garradex.buslogic.events;

public class WifiStateChangedEvent
{
    public boolean enabled;

    public WifiStateChangedEvent(boolean enabled)
    {
        this.enabled = enabled;
    }
}
