/*
 * Holds one public boolean enabled flag, assigned by the constructor.
 */
package garradex.buslogic.events;

public class BluetoothStateChangeEvent
{
    public boolean enabled;

    public BluetoothStateChangeEvent(boolean enabled)
    {
        this.enabled = enabled;
    }
}
