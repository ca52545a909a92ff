/*
 * Wraps one public, mutable boolean connection flag supplied at construction.
 */
package garradex.buslogic.events;

public class BluetoothConnectionStateChangeEvent
{
    public boolean connected;

    public BluetoothConnectionStateChangeEvent(boolean connected)
    {
        this.connected = connected;
    }
}
