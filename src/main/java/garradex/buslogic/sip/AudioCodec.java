package garradex.buslogic.sip;

import android.util.Log;

import com.portsip.PortSipSdk;

import garradex.buslogic.log.LogManager;

public class AudioCodec {

    private static final String TAG = AudioCodec.class.getSimpleName();

    /**
     * The list is cleared first so that codecs from earlier calls do not linger, and add order
     * sets priority. A null sdk only logs a warning.
     */
    public static void applyAudioCodecs(PortSipSdk sdk) {
        if (sdk != null) {
            //  clear audio codec in SDK.
            sdk.clearAudioCodec();

            //  add PCMA audio codec, highest priority.
            sdk.addAudioCodec(8);
            //  add PCMU audio codec, next priority.
            sdk.addAudioCodec(0);

            sdk.enableVAD(false);
            sdk.enableAEC(false);
            sdk.enableAGC(false);
            sdk.enableANS(false);
            sdk.enableCNG(false);
        } else {
            LogManager.getInstance().log(Log.WARN, TAG, "applyAudioCodecs failed - SDK has not been initialized");
        }
    }
}
