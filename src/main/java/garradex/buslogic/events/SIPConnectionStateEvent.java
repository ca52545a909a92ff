/*
 * Holds one int connection state code, set by the constructor.
 */
package garradex.buslogic.events;

public class SIPConnectionStateEvent
{
    public int connectionState;

    public SIPConnectionStateEvent(int connectionState)
    {
        this.connectionState = connectionState;
    }
}
