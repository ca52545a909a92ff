/*
 * Wraps a single public, mutable boolean, aclConnected, set by the constructor.
 */
package garradex.buslogic.events;

public class BluetoothACLStateChangedEvent
{
    public boolean aclConnected;

    public BluetoothACLStateChangedEvent(boolean aclConnected)
    {
        this.aclConnected = aclConnected;
    }
}
