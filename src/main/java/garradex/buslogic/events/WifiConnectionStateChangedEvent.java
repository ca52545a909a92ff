/*
 * Wraps one public boolean connected flag, assigned at construction.
 */
package garradex.buslogic.events;

public class WifiConnectionStateChangedEvent
{
    public boolean connected;

    public WifiConnectionStateChangedEvent(boolean connected)
    {
        this.connected = connected;
    }
}
