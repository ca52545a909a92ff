package garradex.buslogic.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import garradex.buslogic.log.LogManager;

/**
 * Local DTMF feedback. Call onResume before playing and onPause to release. Tones requested while
 * no generator exists are dropped with a warning.
 */
public class DTMF {

    private static final String TAG = DTMF.class.getSimpleName();

    /**
     * Stream type used to play the DTMF tones off call, and mapped to the volume control keys
     */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_DTMF;
    /**
     * The length of DTMF tones in milliseconds
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_LENGTH_INFINITE = -1;
    /**
     * The DTMF tone volume relative to other sounds in the stream
     */
    private static final int TONE_RELATIVE_VOLUME = 80;

    /**
     * False until onResume runs, so playTone does nothing before the first onResume.
     */
    private boolean DTMFToneEnabled;
    /**
     * Guards mToneGenerator, which onPause can null while another thread is playing a tone.
     */
    private final Object mToneGeneratorLock = new Object();
    private ToneGenerator mToneGenerator;

    /**
     * Prepare dialtone player
     */
    public void onResume(Context context) {
        // Read again on every resume so setting changes take effect. A missing setting defaults to
        // 1, meaning tones on.
        DTMFToneEnabled = Settings.System.getInt(context.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

        synchronized(mToneGeneratorLock) {
            // Keeps an existing generator, so repeated onResume calls don't create a second one.
            if (mToneGenerator == null) {
                try {
                    mToneGenerator =
                            new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
                } catch (RuntimeException e) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Exception caught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }
    }

    /**
     * Release DTMF tone player
     */
    public void onPause() {
        // stopTone returns early when tones are disabled, but the release below still runs.
        stopTone();
        synchronized(mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    public void playTone(Context context, int tone) {
        playTone(context, tone, TONE_LENGTH_MS);
    }

    /**
     * Digit, pound and star keycodes map to their tones for 150 ms; any other key only logs.
     */
    public void playToneByKeycode(Context context, int keyCode) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                playTone(context, ToneGenerator.TONE_DTMF_0, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_1:
                playTone(context, ToneGenerator.TONE_DTMF_1, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_2:
                playTone(context, ToneGenerator.TONE_DTMF_2, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_3:
                playTone(context, ToneGenerator.TONE_DTMF_3, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_4:
                playTone(context, ToneGenerator.TONE_DTMF_4, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_5:
                playTone(context, ToneGenerator.TONE_DTMF_5, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_6:
                playTone(context, ToneGenerator.TONE_DTMF_6, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_7:
                playTone(context, ToneGenerator.TONE_DTMF_7, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_8:
                playTone(context, ToneGenerator.TONE_DTMF_8, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_9:
                playTone(context, ToneGenerator.TONE_DTMF_9, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_POUND:
                playTone(context, ToneGenerator.TONE_DTMF_P, TONE_LENGTH_MS);
                break;
            case KeyEvent.KEYCODE_STAR:
                playTone(context, ToneGenerator.TONE_DTMF_S, TONE_LENGTH_MS);
                break;
            default:
                LogManager.getInstance().log(Log.WARN, TAG, "Unknown keycode: " + keyCode);
        }
    }

    /**
     * Plays the specified tone for durationMs milliseconds.
     *
     * The tone is played locally, using the DTMF audio stream.
     * Tones are played only if the "Audible touch tones" user preference
     * is checked, and are NOT played if the device is in silent or vibrate mode
     * or no audio manager is available.
     *
     * The tone length can be -1, meaning "keep playing the tone forever",
     * in which case the tone is stopped when stopTone() is called.
     */
    public void playTone(Context context, int tone, int durationMs) {

        // Local tone playback is disabled if the "Audible touch tones" user
        // preference is turned off.
        if (!DTMFToneEnabled) return;  // Nothing to do!

        // Fetched on every call, so ringer mode changes apply from the next key press.
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The audio manager reported to be in silent mode, no DTMF sounds
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT
                    || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                return;
            }
        } else {
            // The ringer mode is unknown without an audio manager, so no tone is played
            return;
        }

        // The null check and startTone run under one lock so onPause cannot release the generator
        // between them.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                LogManager.getInstance().log(Log.WARN, TAG, "playTone: mToneGenerator == null, tone: "+tone);
                return;
            }

            mToneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * Stop the tone if it is played.
     */
    private void stopTone() {
        // Local tone playback is disabled if the "Audible touch tones" user
        // preference is turned off.
        if (!DTMFToneEnabled)
            return;  // Nothing to do!
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                LogManager.getInstance().log(Log.WARN, TAG, "stopTone: mToneGenerator == null");
                return;
            }
            mToneGenerator.stopTone();
        }
    }
}
