/*
 * Plays the system default ringtone through one shared MediaPlayer and plays the notification
 * sound through a throwaway player. startRingTone creates the shared player lazily and starts it.
 * stopRingTone stops, releases and clears it, so the next start builds a fresh one. The methods
 * that touch the shared field are synchronized on the class.
 */
package garradex.buslogic.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.IOException;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class RingToneUtils {

    private static final String TAG = RingToneUtils.class.getSimpleName();
    private static MediaPlayer player;

    /**
     * Starts playing the default ringtone sound
     *
     * @param context
     */
    public static synchronized void startRingTone(Context context)
    {
        if (player == null) {
            // MediaPlayer.create returns null when the ringtone cannot be opened, for example when
            // none is set; that case is only logged.
            player = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
        }

        if (player != null) {
            player.start();
        } else {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "No ringtone has been set in the system so no ringtone will be played");
        }
    }


    public static synchronized void stopRingTone() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            // Clearing the field is what lets startRingTone create a new player after a stop.
            player = null;
        }
    }

    public static synchronized void playNotificationSound(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, notification);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            // The player frees itself when playback ends, and the catch releases it on any setup
            // failure, so no reference to it is kept.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "Failed to play notification", ex);
            mediaPlayer.release();
        }
    }

    public static Uri getDefaultRingtoneURI() {
        return Settings.System.DEFAULT_RINGTONE_URI;
    }

}
