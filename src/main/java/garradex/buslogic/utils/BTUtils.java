/*
 * Finds out whether a Bluetooth headset is connected and reports it on the default EventBus.
 * getConnectedHeadsets asks the adapter for a headset profile proxy, and the answer arrives later
 * through the shared listener. The listener keeps the proxy in a static field, checks the first
 * connected device and posts a BluetoothHeadsetConnectedEvent with that device's audio state.
 * closeReceiver releases the stored proxy, so it has an effect only after the listener has
 * received one and before the service disconnects.
 */
package garradex.buslogic.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.BluetoothHeadsetConnectedEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class BTUtils {

    private static final String TAG = BTUtils.class.getSimpleName();
    /**
     * Shared between the listener and closeReceiver; null until the headset service connects and
     * null again after it disconnects.
     */
    private static BluetoothHeadset mBluetoothHeadset ;

    public static void getConnectedHeadsets ( Context context, BluetoothAdapter bluetoothAdapter)
    {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Getting BT profiles");
        // Returns at once and the result comes through mProfileListener; bluetoothAdapter must be
        // non-null because it is dereferenced here.
        bluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);

    }
    public static void closeReceiver (BluetoothAdapter bluetoothAdapter)
    {
        if (bluetoothAdapter !=null && mBluetoothHeadset != null) {
            LogManager.getInstance().log(LogLevel.INFO, TAG, "Closing bluetooth headset profile proxy");
            bluetoothAdapter.closeProfileProxy(1, mBluetoothHeadset);
        }

    }

    private static BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            if (profile == BluetoothProfile.HEADSET) {

                mBluetoothHeadset = (BluetoothHeadset) proxy;
                LogManager.getInstance().log(LogLevel.INFO, TAG, "Getting connected devices");
                List<BluetoothDevice> mBluetoothDevices = mBluetoothHeadset.getConnectedDevices();
                LogManager.getInstance().log(LogLevel.INFO, TAG, "found " + mBluetoothDevices.size() + " devices");

                if (mBluetoothDevices.size() > 0) {
                    // Only the first device in the list is checked; when no device is connected,
                    // no event is posted.
                    boolean isAudioConnected = mBluetoothHeadset.isAudioConnected(mBluetoothDevices.get(0));
                    LogManager.getInstance().log(LogLevel.INFO, TAG, "Device [0]: " + mBluetoothDevices.get(0).getName() + ", audio connected: " + isAudioConnected);
                    // notify bus
                    EventBus.getDefault().post(new BluetoothHeadsetConnectedEvent(isAudioConnected));
                }
            }
        }

        public void onServiceDisconnected(int profile) {

            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

}
