/*
 * Thin wrapper over the system AudioManager that moves call audio between earpiece, loudspeaker
 * and Bluetooth SCO. It also reports the current route and mode as readable strings. Each routing
 * method sets the audio mode itself before toggling routes. All routing state lives in the
 * AudioManager; this class holds only the reference.
 */
package garradex.buslogic.sip;

import android.content.Context;
import android.media.AudioManager;

public class AudioRouteUtils {

    private final AudioManager audioManager;

    /**
     * context must not be null; the AudioManager is fetched once here and reused by every method.
     */
    public AudioRouteUtils(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setAudioMode(int mode) {
        audioManager.setMode(mode);
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Turning SCO on switches to MODE_NORMAL first; turning it off clears the SCO flag before
     * stopping it and leaves the mode as it was.
     */
    public void setBluetoothSco(boolean on) {
        if (on) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.startBluetoothSco();
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Returns to the earpiece by entering MODE_IN_COMMUNICATION and switching off both SCO and the
     * loudspeaker.
     */
    public void useEarPiece() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Unlike setBluetoothSco(true), this uses MODE_IN_COMMUNICATION and also sets the SCO-on flag.
     */
    public void useBTAudio() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    /**
     * Both branches turn the loudspeaker on; skipBTUSB only picks the mode, MODE_NORMAL when true
     * and MODE_IN_COMMUNICATION when false. Bluetooth SCO is left running in either case.
     */
    public void useSpeaker(boolean skipBTUSB) {
        if (skipBTUSB) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public boolean isSpeakerPhoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Speaker is checked first, so with both speaker and SCO on the result is SPEAKER.
     */
    public String getAudioRoute() {
        if (audioManager.isSpeakerphoneOn()) {
            return "SPEAKER";
        } else if (audioManager.isBluetoothScoOn()) {
            return "BTSCO";//blue tooth sco audio
        }

        return "EAR?";//log the source if it's neither speaker or bluetooth audio
    }

    /**
     * Any mode value not listed maps to UNKNOWN.
     */
    public String getAudioMode() {
        switch (audioManager.getMode()) {
            case AudioManager.MODE_CURRENT:
                return "MODE_CURRENT";
            case AudioManager.MODE_INVALID:
                return "MODE_INVALID";
            case AudioManager.MODE_IN_CALL:
                return "MODE_IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "MODE_IN_COMMUNICATION";
            case AudioManager.MODE_NORMAL:
                return "MODE_NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "MODE_RINGTONE";
            default:
                return "UNKNOWN";
        }
    }
}
