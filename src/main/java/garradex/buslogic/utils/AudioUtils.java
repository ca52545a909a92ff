package garradex.buslogic.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.sip.AudioRouteUtils;
import garradex.buslogic.sip.SIPManager;

public class AudioUtils {

    public static final int EARPIECE = 0;
    public static final int SPEAKERPHONE = 1;
    public static final int BLUETOOTH = 2;

    private static final String TAG = AudioUtils.class.getSimpleName();

    /**
     * Set the audio mode on the android
     *
     * @param context
     * @param audioMode
     */
    public static void setAudioMode(Context context, int audioMode) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Only EARPIECE and SPEAKERPHONE are handled. BLUETOOTH or any other value leaves the
        // audio state unchanged.
        switch (audioMode) {
            case EARPIECE:
                // Earpiece and speaker both use MODE_IN_COMMUNICATION and differ only in the
                // speakerphone flag.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                break;
            case SPEAKERPHONE:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
                break;
        }
    }


    /**
     * Route voice to bluetooth headset if there are no issues then set audio route
     *
     * @param context
     * @param route
     */
    public static void toggleBluetoothAudio(Context context, boolean route) {

        // make sure this device has bluetooth
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without a Bluetooth adapter, nothing is changed.
        if (bluetoothAdapter != null) {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // true switches to MODE_NORMAL and false to MODE_IN_COMMUNICATION. The speakerphone is
            // off either way.
            if (route) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);

            } else {

                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }



    /**
     * Return the audio channel back to default setting for incoming/outgoing calls
     *
     * @param context
     */
    public static void revertAudioMode(Context context)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "revertAudioMode - reverting to MODE_NORMAL");
        AudioRouteUtils audioRouteUtils = new AudioRouteUtils(context);
        // The mode is reset first and the microphone unmuted after, so a call that ended muted
        // leaves the microphone live.
        audioRouteUtils.setAudioMode(AudioManager.MODE_NORMAL);

        //unmute the microphone
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "un-muting for hangup");
        SIPManager.getInstance().muteMicrophone(false);
    }


}
