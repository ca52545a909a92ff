/*
 * Wraps one public boolean for headset audio connection, assigned at construction.
 */
package garradex.buslogic.events;

public class BluetoothHeadsetConnectedEvent
{
    public boolean headsetAudioConnected;

    public BluetoothHeadsetConnectedEvent(boolean headsetAudioConnected)
    {
        this.headsetAudioConnected = headsetAudioConnected;
    }
}
