/*
 * Each method passes its arguments unchanged to the matching method on SIPManager.getInstance()
 * and returns its result directly. The facade adds no state, checks, copying or threading of its
 * own. Ordering rules, null handling and thread behaviour all come from SIPManager, and a change
 * to a SIPManager signature must be mirrored here.
 */
package garradex.buslogic.sip;

import android.content.Context;

// Static facade over SIPManager
public class SIPProxy {

    public static void initSIPSDK() {
        SIPManager.getInstance().initSIPSDK();
    }

    public static void terminate(boolean deRegisterSession, String terminateUserAgent) {
        SIPManager.getInstance().terminate(deRegisterSession, terminateUserAgent);
    }

    public static void setSdkConfigured(boolean sdkConfigured) {
        SIPManager.getInstance().setSdkConfigured(sdkConfigured);
    }

    public static boolean isEmergencyUser() {
        return  SIPManager.getInstance().isEmergencyUser();
    }

    public static boolean isSIPConfigured() {
        return  SIPManager.getInstance().isSIPConfigured();
    }

    /**
     * Eleven arguments are passed in the order SIPManager declares them. usersClass is a Class
     * object, but networkClass, messageClass and callClass are plain Strings, so the compiler will
     * not catch those three being swapped.
     */
    public static void startSIPClient(Context context, SIPConfig sipConfig, Class<?> usersClass, String networkClass, String messageClass, String callClass, int width, int height, int profileId, String ipAddress, boolean vpn) {
        SIPManager.getInstance().startSIPClient(context, sipConfig, usersClass, networkClass, messageClass, callClass, width, height, profileId, ipAddress, vpn);
    }

    public static void makeCall(String callee) {
        SIPManager.getInstance().makeCall(callee);
    }

    public static void sendDTMF(int dtmfKeyCode, boolean playDtmfToneLocally) {
        SIPManager.getInstance().sendDTMF(dtmfKeyCode, playDtmfToneLocally);
    }

    public static void muteMicrophone(boolean mute) {
        SIPManager.getInstance().muteMicrophone(mute);
    }

    /**
     * The int comes straight from SIPManager with no mapping applied here.
     */
    public static int getConnectionState() {
        return SIPManager.getInstance().getConnectionState();
    }

    public static CallDetails getCallDetails() {
        return SIPManager.getInstance().getCallDetails();
    }

    public static void setCallDetails(CallDetails callDetails) {
        SIPManager.getInstance().setCallDetails(callDetails);
    }

    public static void answerSessionCall() {
       SIPManager.getInstance().answerSessionCall();
    }

    public static void rejectCall() {
        SIPManager.getInstance().rejectCall();
    }

    public static void hangup() {
        SIPManager.getInstance().hangup();
    }

    public static boolean getCallActiveState() {
        return SIPManager.getInstance().getCallActiveState();
    }

    public static boolean getCallRecvState() {
        return SIPManager.getInstance().getCallRecvState();
    }

    public static boolean getMicMuteState() {
        return SIPManager.getInstance().getMicMuteState();
    }

    public static void setChannelOutputVolumeScaling(int mLevel) {
        SIPManager.getInstance().setChannelOutputVolumeScaling(mLevel);
    }

    public static void switchUser(SIPConfig sipConfig) {
        SIPManager.getInstance().switchUser(sipConfig);
    }

    public static String getUser() {
        return SIPManager.getInstance().getUser();
    }

}
