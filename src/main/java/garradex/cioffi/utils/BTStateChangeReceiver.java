/*
 * Receives Bluetooth adapter, device ACL and SCO audio broadcasts and turns some of them into
 * EventBus events for the rest of the app. onReceive first maps the intent action to a small
 * internal code, then switches on that code to read the matching state extra and decide whether to
 * post. Most intermediate states are only logged. Besides posting events, the one side effect is
 * turning Bluetooth SCO on in AudioManager when SCO audio connects.
 */
package garradex.cioffi.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.BluetoothACLStateChangedEvent;
import garradex.buslogic.events.BluetoothConnectionStateChangeEvent;
import garradex.buslogic.events.BluetoothStateChangeEvent;
import garradex.buslogic.log.LogManager;

public class BTStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = BTStateChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds whichever state extra the chosen branch reads.
        int btState;
        LogManager.getInstance().log(Log.INFO, TAG, "Bluetooth onReceive: " + intent.getAction());
        // Switching on a null String throws, so intents without an action are dropped here.
        if (intent.getAction() == null) {
            return;
        }
        // Internal codes: 0 is ACL connected, 1 is ACL disconnected, 2 is connection state, 3 is
        // adapter state and 4 is SCO audio. Any other action gets -1, which matches no case below
        // and does nothing.
        int action;
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                action = 2;
                break;

            case BluetoothAdapter.ACTION_STATE_CHANGED:
                action = 3;
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                action = 0;
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                action = 1;
                break;

            case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                action = 4;
                break;

            default:
                action = -1;
        }
        switch (action) {
            case 0: {
                LogManager.getInstance().log(Log.INFO, TAG, "Bluetooth ACL Connected");
                EventBus.getDefault().post(new BluetoothACLStateChangedEvent(true));
                break;
            }
            case 1: {
                LogManager.getInstance().log(Log.INFO, TAG, "Bluetooth ACL DISConnected");
                EventBus.getDefault().post(new BluetoothACLStateChangedEvent(false));
                break;
            }
            case 2: {
                // The extra defaults to BluetoothAdapter.ERROR when it is absent; that value
                // matches no inner case, so only the log line runs.
                btState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Bluetooth Connection State Changed: " + btState);
                switch (btState) {
                    case BluetoothAdapter.STATE_CONNECTING: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT CONNECTION STATE CONNECTING");
                        break;
                    }
                    // Only CONNECTED posts an event here, with true. Disconnection reaches
                    // subscribers through the ACL disconnect branch, which posts false.
                    case BluetoothAdapter.STATE_CONNECTED: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT CONNECTION STATE CONNECTED");
                        EventBus.getDefault().post(new BluetoothConnectionStateChangeEvent(true));
                        break;
                    }
                    case BluetoothAdapter.STATE_DISCONNECTING: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT CONNECTION STATE DISCONNECTING");
                        break;
                    }
                    case BluetoothAdapter.STATE_DISCONNECTED: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT CONNECTION STATE DISCONNECTED");
                        break;
                    }
                }
                break;
            }
            case 3: {
                btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Bluetooth State Changed: " + btState);
                switch (btState) {
                    case BluetoothAdapter.STATE_ON: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT State on");
                        break;
                    }
                    // Both OFF and TURNING_OFF post false, so subscribers can receive it twice
                    // during one shutdown. Turning on posts nothing.
                    case BluetoothAdapter.STATE_OFF: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT State off");
                        EventBus.getDefault().post(new BluetoothStateChangeEvent(false));
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT State turning on");
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT State turning off");
                        EventBus.getDefault().post(new BluetoothStateChangeEvent(false));
                        break;
                    }
                }
                break;
            }

            case 4: {
                // Defaults to -1 when the extra is missing, and that case is logged as an error
                // state.
                btState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Bluetooth SCO State Changed: " + btState);
                switch (btState) {
                    case -1:
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT SCO State ERROR");
                        break;

                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT SCO State Connecting");
                        break;

                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT SCO State Connected");
                        // When SCO audio connects, AudioManager is told to use Bluetooth SCO.
                        // getSystemService may return null, so the call is guarded.
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setBluetoothScoOn(true);
                        }
                        break;

                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        LogManager.getInstance().log(Log.DEBUG, TAG, "BT SCO State Disconnected");
                        break;
                }
            }
        }
    }
}
