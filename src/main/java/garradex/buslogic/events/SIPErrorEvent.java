/*
 * Holds one int error code; no code table is defined here.
 */
package garradex.buslogic.events;

public class SIPErrorEvent
{
    public int errorCode;

    public SIPErrorEvent(int errorCode)
    {
        this.errorCode = errorCode;
    }
}
