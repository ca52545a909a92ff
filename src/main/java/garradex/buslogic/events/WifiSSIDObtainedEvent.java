/*
 * Carries an SSID String, stored without validation by this class.
 */
package garradex.buslogic.events;

public class WifiSSIDObtainedEvent
{
    public String ssid;

    public WifiSSIDObtainedEvent(String ssid)
    {
        this.ssid = ssid;
    }
}
