/*
 * Holds one int prefix position, assigned directly from the constructor.
 */
package garradex.buslogic.events;

public class SmartDialingPrefixChangedEvent
{
    public int prefixPosition;

    public SmartDialingPrefixChangedEvent(int prefixPosition)
    {
        this.prefixPosition = prefixPosition;
    }
}
