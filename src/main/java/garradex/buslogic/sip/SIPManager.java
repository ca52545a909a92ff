/*
 * Wraps PortSipSdk in a process-wide singleton that registers one SIP user, tracks one call line,
 * and turns SDK callbacks into EventBus events, ringtone control and notifications. startSIPClient
 * stores the notification visuals and application context, then, only while disconnected, creates
 * the SDK and runs configureSdk. After that it either registers directly or goes through
 * switchUser. The registration outcome comes back through onRegisterSuccess or onRegisterFailure,
 * which update connectionState through setConnectionState, and each update posts a
 * SIPConnectionStateEvent. Call methods and the invite callbacks all read and change the shared
 * currentLine session, and terminate tears everything down once until the next start or successful
 * switchUser.
 */
package garradex.buslogic.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;

import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.R;
import garradex.buslogic.events.CallConnectedEvent;
import garradex.buslogic.events.IncomingCallCancelledEvent;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.events.SIPErrorEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.utils.AudioUtils;
import garradex.buslogic.utils.RingToneUtils;
import garradex.buslogic.utils.VibrateUtils;

/**
 * The SIPManager class manages communication with the SIP server by using the SIP SDK.
 * This class implements {@link OnPortSIPEvent}, which SDK provides to listen to call events.
 */
public class SIPManager implements OnPortSIPEvent {
    /**
     * Used as the tag of every LogManager entry written by this class.
     */
    private static final String TAG = SIPManager.class.getSimpleName();

    // PortSIP SDK license key
    private static final String PORTSIP_LICENSE_KEY = "YOUR_PORTSIP_LICENSE_KEY";

    // Keep alive time in seconds
    private static final int KEEP_ALIVE_TIME = 30;

    // Registration expire time in seconds
    private static final int SIP_CONNECTION_EXPIRES = 60;

    // The maximum number of lines is 100
    private static final int MAX_LINES = 100;

    public static final int SIP_VOLUME_NORMAL = 100;

    public static final int SIP_VOLUME_SCALING = 500;
    /**
     * These five visuals, together with incomingCallClass, answerAction and rejectAction, are
     * stored by the long startSIPClient overload. The short overload and onInviteIncoming read
     * them back, so they stay null or 0 until the long overload has run once.
     */
    private String incomingTitle;
    private int iconAnswerAction;
    private int iconRejectAction;
    private int iconNotification;
    private String unknownDisplayName;

    /** singleton holder */
    private static class Holder {
        /**
         * The JVM loads Holder only on the first getInstance call, and class initialization runs
         * once, so exactly one SIPManager is created even if the first calls come from several
         * threads at once.
         */
        static final SIPManager INSTANCE = new SIPManager();
    }

    /**
     * Returns the same instance on every call; all state below is therefore shared by every caller
     * in the process.
     */
    public static SIPManager getInstance() {
        return SIPManager.Holder.INSTANCE;
    }

    // Connection states posted with SIPConnectionStateEvent
    private static final int CONNECTION_STATE_DISCONNECTED = 0;
    private static final int CONNECTION_STATE_CONNECTING = 1;
    private static final int CONNECTION_STATE_CONNECTED = 2;

    /**
     * Returns the last value passed to setConnectionState, which starts as
     * CONNECTION_STATE_DISCONNECTED.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Posts on every call, even when the value does not change. Subscribers can therefore see the
     * same state twice in a row, for example DISCONNECTED from a setUser failure and then again
     * from terminate.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
        EventBus.getDefault().post(new SIPConnectionStateEvent(connectionState));
    }

    /**
     * Starts as true. setUser and switchUser overwrite it from the credentials, and terminate sets
     * it back to true.
     */
    private boolean emergencyUser = true;
    /**
     * Mirrors only the last muted value that reached the SDK through muteMicrophone; it is never
     * read back from the SDK.
     */
    private boolean micMuted = false;

    /**
     * Affects the audio output volume of the channel
     *
     * @param newVolume new volume
     */
    public void setChannelOutputVolumeScaling(int newVolume){
        // Without an established session getActiveCallSessionId yields 0, so the scaling is then
        // requested for session id 0.
        sdk.setChannelOutputVolumeScaling(getActiveCallSessionId(), newVolume);
    }

    /**
     * Switches SIP user for the existing PortSipSdk instance
     *
     * @param sipConfiguration SIP configuration holding the user credentials
     */
    public void switchUser(SIPConfig sipConfiguration){
        // With no SDK nothing changes: user, emergencyUser and the connection state keep their old
        // values.
        if(sdk == null){
            LogManager.getInstance().log(Log.WARN, TAG, "sdk is null");
        } else {
            // emergencyUser and user are assigned here and then again inside setUser from the same
            // credentials.
            emergencyUser = sipConfiguration.getSipCredentials().isEmergencyUser();
            LogManager.getInstance().log(Log.INFO, TAG, "SIPManager emergencyUser set to: " + emergencyUser);

            user = sipConfiguration.getSipCredentials().getUserName();
            // The old registration and user are removed before the new user is set. The connection
            // state is not touched here; registerServer later sets CONNECTING.
            sdk.unRegisterServer();
            sdk.removeUser();
            // setUser returns the SDK error code, and 0 means success.
            int setUserError = setUser(sipConfiguration);
            if(setUserError != 0){
                LogManager.getInstance().log(Log.INFO, TAG, "switchUser setUser resource failed");
                EventBus.getDefault().post(new SIPErrorEvent(setUserError));
                // On failure no registration is attempted. The error event is posted before the
                // state is set to DISCONNECTED.
                setConnectionState(CONNECTION_STATE_DISCONNECTED);
            } else {
                // Registered again, so a later terminate must run its teardown again.
                terminating = false;
                // Only starts registration. CONNECTED or DISCONNECTED follows later from the
                // register callbacks.
                registerServer();
            }
        }
    }

    /**
     * Use this method to initialize the PortSIP SDK.
     * This method should be called before making calls.
     */
    public void initSIPSDK() {
        // Creates the SDK at most once. Nothing in this class clears sdk, so every later start,
        // including one after terminate, reuses the same object.
        if (sdk == null) {
            sdk = new PortSipSdk();
        }
    }

    /**
     * Starts the SIP client reusing the previously provided call visuals.
     * @param context  the context provided by the client
     * @param configuration - SIP connection configuration created by the client
     * @param alwaysStart - not used
     */
    public void startSIPClient(Context context, SIPConfig configuration, boolean alwaysStart) {
        // Reuses the stored visuals, so calling this before the long overload passes a null
        // incomingCallClass and zero icons.
        startSIPClient(context, configuration, incomingCallClass, answerAction, rejectAction, incomingTitle,
                iconAnswerAction, iconRejectAction, iconNotification, unknownDisplayName, alwaysStart);
    }

    /**
     * Allows to start SIP client outside of the main Activity where BusLogic initializer resides.
     * The call configuration, visuals, etc must be provided by the client.
     * @param context  the context provided by the client
     * @param configuration - SIP connection configuration created by the client
     * @param incomingCallClass - class that will be used to display incoming notification etc.
     * @param answerAction  - the name of the action used in the PendingIntent for incoming call
     * @param rejectAction  - the name of the action used in the PendingIntent for incoming call
     * @param incomingTitle  - the name of the title displayed in incoming call notification
     * @param iconAnswerAction  - icon used for answer button in one of the Taskbar call cards
     * @param iconRejectAction  - icon used for reject button in one of the Taskbar call cards
     * @param iconNotification  -   icon used for a notification badge
     * @param unknownDisplayName -  What to display while we don't know this user
     * @param alwaysStart - not used
     */
    public void startSIPClient(   Context context,
                           SIPConfig configuration,
                           Class<?> incomingCallClass,
                           String answerAction,
                           String rejectAction,
                           String incomingTitle,
                           int iconAnswerAction,
                           int iconRejectAction,
                           int iconNotification,
                           String unknownDisplayName,
                           boolean alwaysStart) {

        LogManager.getInstance().log(Log.INFO, TAG, "Starting SIP requested");
        // Clearing the flag here lets a later terminate run its teardown even if an earlier
        // terminate already set it.
        terminating = false;

        // A null class is logged as an empty name; the start continues anyway.
        LogManager.getInstance().log(Log.INFO, TAG, "SIP call linked to " + (incomingCallClass == null ? "" : incomingCallClass.getSimpleName()));
        // The visuals are stored before the state check below, so they replace the old ones even
        // when the start request is ignored. The next incoming call uses them.
        this.incomingCallClass = incomingCallClass;
        this.answerAction = answerAction;
        this.rejectAction = rejectAction;
        this.incomingTitle = incomingTitle;
        this.iconAnswerAction = iconAnswerAction;
        this.iconRejectAction = iconRejectAction;
        this.iconNotification = iconNotification;
        this.unknownDisplayName = unknownDisplayName;

        // Keeps the application context rather than the caller's one, so the stored reference does
        // not tie this singleton to an activity.
        this.context = context.getApplicationContext();
        // Only the DISCONNECTED state proceeds. CONNECTING or CONNECTED ignores the new
        // configuration entirely.
        if(connectionState == CONNECTION_STATE_DISCONNECTED) {
            LogManager.getInstance().log(Log.INFO, TAG, "SIP is in disconnected state, proceeding with config and REG");
            initSIPSDK();

            LogManager.getInstance().log(Log.INFO, TAG, "Applying onPortSIPEvent CALLBACK");
            // The listener is set on every start that proceeds, always to this singleton.
            sdk.setOnPortSIPEvent(this);
            // Registration is attempted only when configureSdk reports success, and
            // isSIPConfigured reflects that result. An SDK initialized by an earlier start keeps
            // its old user through configureSdk, so switchUser applies the configuration passed.
            boolean sdkWasInitialized = sdkInitialized;
            // sdkWasInitialized is read before configureSdk because configureSdk sets
            // sdkInitialized. On a first start it is false, so configureSdk sets the user and
            // registerServer runs. After terminate it is true, configureSdk returns true right
            // after createCallManager, and switchUser unregisters, sets the new user and
            // registers.
            setSdkConfigured(configureSdk(configuration));
            if (sdkConfigured && sdkWasInitialized) {
                switchUser(configuration);
            } else if (sdkConfigured) {
                registerServer();
            } else {
                LogManager.getInstance().log(Log.WARN, TAG, "SIP NOT CONFIGURED!");
            }
        } else {
            // When already connecting or connected, the SDK is treated as configured without
            // touching it.
            setSdkConfigured(true);
            LogManager.getInstance().log(Log.INFO, TAG, "SIP is NOT in disconnected state: " + connectionState + ", ignoring start request");
        }
    }

    /**
     * The single call line every call method and invite callback works on. configureSdk replaces
     * it with a new SIPSession, which drops any call state the old line held.
     */
    private SIPSession currentLine;
    private PortSipSdk sdk;
    private Context context;
    /**
     * Becomes true once initialize returns an accepted result. After that configureSdk skips
     * initialization, the license and setUser.
     */
    private boolean sdkInitialized;
    private boolean sdkConfigured;
    /**
     * Guards CreateCallManager so it runs at most once for this instance.
     */
    private boolean callManagerExists;
    private int connectionState = CONNECTION_STATE_DISCONNECTED;
    /**
     * True from a terminate teardown until startSIPClient or a successful switchUser clears it.
     */
    private boolean terminating;
    private Class<?> incomingCallClass;
    private String answerAction;
    private String rejectAction;

    /**
     * Configure the PortSIP SDK and sip credentials to login to server
     *
     * @param sipConfiguration SIP configuration with the user's sip credentials to login to server
     * @return true for success, false for fail
     */
    private boolean configureSdk(SIPConfig sipConfiguration) {
        LogManager.getInstance().log(Log.INFO, TAG, "Configuring SDK");
        // The line is replaced before any check, so even a configuration that fails below leaves a
        // fresh, empty line.
        currentLine = new SIPSession();
        LogManager.getInstance().log(Log.INFO, TAG, "Created new SIPSession for currentLine");

        // Needs context, which startSIPClient assigns before calling configureSdk.
        createCallManager();

        // This block runs only until initialization succeeds once. Every later call only replaces
        // the line, refreshes the keep-alive time and returns true.
        if (!sdkInitialized) {
            int result = initializeSdk();
            // -60000 is also accepted as a successful initialization
            if (result != 0 && result != -60000) {
                sdkInitialized = false;
                LogManager.getInstance().log(Log.INFO, TAG, "Failed to initialize SDK: " + result);
                return false;
            } else {
                sdkInitialized = true;
                LogManager.getInstance().log(Log.INFO, TAG, "Sdk initialized");
            }
            // The license result is only logged and does not affect the return value.
            int errorCode = setLicenseKey();
            LogManager.getInstance().log(Log.INFO, TAG, "Applying license: " + errorCode);

            LogManager.getInstance().log(Log.INFO, TAG, "License key set");

            // If setUser fails, sdkInitialized stays true. The next start that proceeds therefore
            // takes the switchUser path.
            errorCode = setUser(sipConfiguration);

            if(errorCode != 0 ){
                LogManager.getInstance().log(Log.INFO, TAG, "setUser resource failed");
                EventBus.getDefault().post(new SIPErrorEvent(errorCode));
                setConnectionState(CONNECTION_STATE_DISCONNECTED);
                return false;
            }

            // Codecs are applied only here, after the user has been set successfully during the
            // first configuration.
            AudioCodec.applyAudioCodecs(sdk);
            LogManager.getInstance().log(Log.INFO, TAG, "Applied audio codecs");
        }
        return true;
    }

    /**
     * Creates the call manager once and sets the keep alive time.
     */
    private void createCallManager() {
        // The keep-alive time below is set on every call, while the call manager is created only
        // once.
        if (!callManagerExists) {
            sdk.CreateCallManager(context);
            callManagerExists = true;
            LogManager.getInstance().log(Log.INFO, TAG, "Created Call Manager");
        }
        sdk.setKeepAliveTime(KEEP_ALIVE_TIME);
    }

    private int initializeSdk() {
        // user still holds the value from an earlier setUser, or null on a first start, because
        // setUser runs after initialization.
        LogManager.getInstance().log(Log.DEBUG, TAG, "initializing sdk with user: " + user);
        //To initialize the PortSIP SDK on a random local port starting at 5060
        return sdk.initialize(0,
                "0.0.0.0",
                new Random().nextInt(60000) + 5060,
                4,
                Environment.getDataDirectory().getAbsolutePath() + "/",
                MAX_LINES,
                context.getString(R.string.sip_useragent_text),
                0, 0,
                Environment.getDataDirectory().getAbsolutePath() + '/',
                "",
                false,
                null);
    }

    private int setLicenseKey() {
        // Returns the SDK's result code, which configureSdk only logs.
        return sdk.setLicenseKey(PORTSIP_LICENSE_KEY);
    }
    private String user;

    /**
     * Never returns null. The result is empty before any setUser and after terminate.
     */
    public String getUser() {
        return user == null ? "" : user;
    }

    /**
     * emergencyUser and user are stored before the SDK call, so they hold the new credentials even
     * when the SDK rejects the user. The server port is passed for both port arguments.
     */
    private int setUser(SIPConfig sipConfiguration) {
        SIPCredentials sipCredentials = sipConfiguration.getSipCredentials();
        LogManager.getInstance().log(Log.INFO, TAG, "Setting user: " + sipCredentials.getUserName());

        emergencyUser = sipCredentials.isEmergencyUser();
        LogManager.getInstance().log(Log.INFO, TAG, "SIPManager emergencyUser set to: " + emergencyUser);

        user = sipCredentials.getUserName();
        return sdk.setUser(sipCredentials.getUserName(),
                sipCredentials.getDisplayName(),
                sipCredentials.getAuthName(),
                sipCredentials.getPassword(),
                "",
                sipConfiguration.getSipServerAddress(),
                sipConfiguration.getSipServerPort(),
                "", 3478, "", sipConfiguration.getSipServerPort());
    }
    /**
     * startSIPClient sets this from configureSdk's result, or to true when the start is ignored;
     * terminate clears it.
     */
    public void setSdkConfigured(boolean sdkConfigured) {
        this.sdkConfigured = sdkConfigured;
    }

    /**
     * True means configuration succeeded, not that registration did. getConnectionState reports
     * registration.
     */
    public boolean isSIPConfigured() {
        return sdkConfigured;
    }

    /**
     * CONNECTING is posted before the request. The registration expires after
     * SIP_CONNECTION_EXPIRES seconds, and the return code is only logged because the outcome
     * arrives through the register callbacks.
     */
    private void registerServer() {
        LogManager.getInstance().log(Log.INFO, TAG, "registering to SIP Server with user as " + user);
        setConnectionState(CONNECTION_STATE_CONNECTING);
        int ret = sdk.registerServer(SIP_CONNECTION_EXPIRES, 0);
        LogManager.getInstance().log(Log.INFO, TAG, "sdk.registerServer result: " + ret);
    }

    /**
     * An answer needs a line, a pending incoming call and a session id other than -1. Success
     * marks the session established, clears the pending flag, records the start time and stops the
     * ringtone. Failure resets the line, which drops the pending caller details.
     */
    public void answerSessionCall(){
        if((currentLine == null)){
            LogManager.getInstance().log(Log.DEBUG, TAG, "Line session is invalid");
        } else if(currentLine.getRecvCallState() == false){
            LogManager.getInstance().log(Log.DEBUG, TAG, "No incoming call on current line");
        } else if(currentLine.getSessionId() != -1L) {
            int result = sdk.answerCall(currentLine.getSessionId(), false);
            if (result == 0) {
                currentLine.setSessionState(true);
                currentLine.setRecvCallState(false);
                currentLine.setStartTime(System.currentTimeMillis());
                RingToneUtils.stopRingTone();
                LogManager.getInstance().log(Log.DEBUG, TAG, "Call established");
            } else {
                currentLine.reset();
                LogManager.getInstance().log(Log.DEBUG, TAG, "Failed to answer call: error: " + result);
            }
        } else {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Line session is invalid");
        }
    }

    /** Gets details of the current session
     */
    public CallDetails getCallDetails() {
        // Returns null until configureSdk has created a line.
        if (currentLine != null) {
            return currentLine.getCallDetails();
        }
        return null;
    }

    /**
     * callDetails must be non-null whenever a line exists; its fields are copied into the line.
     */
    public void setCallDetails(CallDetails callDetails) {
        if(currentLine != null) {
            currentLine.setCallDetails(callDetails.getCallerDisplayName(), callDetails.getCaller(),
                    callDetails.getCalleeDisplayName(), callDetails.getCallee(), callDetails.getStartTime());
        }
    }

    /** check if there is an active call
     * @return - true if there is an established call session, false otherwise
     */
    public boolean getCallActiveState() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "getCallActiveState, currentLine: " + (currentLine != null) + ", sessionState: " + (currentLine != null ? currentLine.getSessionState() : ""));
        // The session counts as established while its session state is true. makeCall and
        // answerSessionCall set it, and reset clears it.
        return (currentLine != null && currentLine.getSessionState());
    }

    /** get the session id of the active session
     * @return - session ID, 0 is returned if there is no active session
     */
    public long getActiveCallSessionId() {
        // Returns 0 when there is no established session; makeCall only stores positive ids.
        return (currentLine != null && currentLine.getSessionState()) ? currentLine.getSessionId() : 0;
    }

    /** check if there is a receiving call pending for answer on current line
     * @return - true if there is an incoming call pending to be answered on the current line, false otherwise
     */
    public boolean getCallRecvState() {
        // True from onInviteIncoming until the call is answered, rejected or the line is reset.
        return   (currentLine != null && currentLine.getRecvCallState());
    }

    public long makeCall(String callee) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "makeCall: " + callee);
        // Removes every character that is not a digit or '+'. For example "(020) 7-12 ext" becomes
        // "020712", and a callee with no digits becomes an empty string that is still dialled.
        callee = callee.replaceAll("[^0-9\\+]+", "");
        LogManager.getInstance().log(Log.VERBOSE, TAG, "makeCall replaced: " + callee);
        SIPSession sipSession = currentLine;
        // The session is marked established as soon as the SDK returns an id, before the remote
        // side answers. While the call is ringing out, onInviteIncoming therefore rejects other
        // invites.
        long sessionId = sdk.call(callee, true, false);
        if (sessionId <= 0) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Call failed");
            // Any id of 0 or below is reported to the caller as -1.
            return -1;
        } else {
            sipSession.setSessionId(sessionId);
            sipSession.setSessionState(true);
            LogManager.getInstance().log(Log.DEBUG, TAG, "Calling..." + callee);
            return sessionId;
        }
    }

    /**
     * A hang-up is sent only for an established session, but the line is reset in every case. The
     * ringtone and audio mode are restored even when no line exists.
     */
    public void hangup() {
        if (currentLine != null) {
            if (currentLine.getSessionState()) {
                if (sdk != null)
                    sdk.hangUp(currentLine.getSessionId());
            }
            currentLine.reset();
        }
        RingToneUtils.stopRingTone();
        AudioUtils.revertAudioMode(context);
    }

    /**
     * Only a pending incoming call is rejected with status 486. The line is reset afterwards
     * whether or not a call was pending.
     */
    public void rejectCall() {
        if (currentLine != null) {
            if (currentLine.getRecvCallState()) {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Rejecting sessionID: " + currentLine.getSessionId());
                sdk.rejectCall(currentLine.getSessionId(), 486);
                currentLine.reset();
                LogManager.getInstance().log(Log.DEBUG, TAG, "Rejected call");
            } else {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Line is not active");
            }
            currentLine.reset();
        }
        // Stops the ringtone even when there was no line or no pending call.
        RingToneUtils.stopRingTone();
    }

    /**
     * The SDK object and sdkInitialized are kept, so a following start goes through the switchUser
     * path instead of initializing again.
     */
    public void terminate(boolean finalize, String caller){
        LogManager.getInstance().log(Log.INFO, TAG, "Terminating SIP from: " + caller + ", terminating: " + terminating);
        // The terminating flag makes repeated terminate calls no-ops until startSIPClient or a
        // successful switchUser clears it. The caller argument only appears in the log.
        if(terminating) {
            LogManager.getInstance().log(Log.INFO, TAG, "Skipping, already terminated");
        } else {
            terminating = true;
            user = null;
            // Clears the user and restores emergencyUser to its default of true, matching the
            // field's initial value. The next start configures and registers again.
            emergencyUser = true;
            // After this isSIPConfigured returns false until a start succeeds again.
            sdkConfigured = false;
            if (currentLine != null) {
                if (currentLine.getSessionState()) {
                    if (sdk != null)
                        sdk.hangUp(currentLine.getSessionId());
                }
                currentLine.reset();
            }

            // DISCONNECTED is posted only when an SDK exists. That state is what lets
            // startSIPClient's guard accept the next start.
            if(sdk != null){
                    sdk.unRegisterServer();
                    setConnectionState(CONNECTION_STATE_DISCONNECTED);
            }
        }
    }

    /**
     * The tone is sent on whatever session id the line holds, even when no call is established.
     * Only the first send can play the local key tone.
     */
    public void sendDTMF(int keyCode, boolean playKeyTone) {
        if (sdk != null && currentLine != null) {
            // The tone is sent with DTMF methods 0 and 1
            sdk.sendDtmf(currentLine.getSessionId(), 0, keyCode, 160, playKeyTone);
            sdk.sendDtmf(currentLine.getSessionId(), 1, keyCode, 160, false);
        }
    }

    /**
     * Reflects the last credentials applied, and is true by default and after terminate.
     */
    public boolean isEmergencyUser(){
         return emergencyUser;
     }

    /**
     * The muted flag goes in the SDK's third argument and the other flags are false. micMuted is
     * updated only when an SDK exists.
     */
    public void muteMicrophone(boolean muted) {
        if(sdk!=null){
            sdk.muteSession(currentLine.getSessionId(), false, muted, false, false);
            micMuted = muted;
        }
    }

    public boolean getMicMuteState(){
        return micMuted;
    }

    /** OnPortSIPEvent Implementation */
    @Override
    public void onRegisterSuccess(String statusText, int statusCode, String sipMessage) {
        // The SDK invokes this after registerServer succeeds. It is the only path to CONNECTED.
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRegisterSuccess");
        setConnectionState(CONNECTION_STATE_CONNECTED);
    }

    @Override
    public void onRegisterFailure(String statusText, int statusCode, String sipMessage) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRegisterFailure: [" + statusCode + "]: " + statusText);
        // 401 is the SIP Unauthorized response, which is logged separately. The connection state
        // is set to disconnected and the error event below is posted for every failure code.
        if( statusCode == 401){
            LogManager.getInstance().log(Log.DEBUG, TAG, "SIP Auth failed");
        }
        setConnectionState(CONNECTION_STATE_DISCONNECTED);
        EventBus.getDefault().post(new SIPErrorEvent(statusCode));
    }

    @Override
    public void onInviteIncoming(long sessionId, String callerDisplayName, String caller, String calleeDisplayName,
            String callee, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo, String sipMessage) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteIncoming, " +
                "callerDisplayName:" + callerDisplayName + ", " +
                "caller:" + caller + ", " +
                "calleeDisplayName:" + calleeDisplayName + ", " +
                "callee:" + callee);

        // Only one line is tracked, so a new incoming invite is rejected while a call is
        // established, and otherwise overwrites the session id and details the line held.
        // currentLine must already exist, since it is created by configureSdk.
        if (currentLine.getSessionState()) {
            sdk.rejectCall(sessionId, 486);
            LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteIncoming: line busy, rejected sessionID: " + sessionId);
            return;
        }
        // The start time is stored as 0 here; answerSessionCall and onInviteConnected replace it
        // later.
        currentLine.setRecvCallState(true);
        currentLine.setSessionId(sessionId);
        currentLine.setCallDetails(callerDisplayName, caller, calleeDisplayName, callee, 0L);
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteIncoming: Call incoming: " + callerDisplayName + "<" + caller + ">");
        if(incomingCallClass == null){
            LogManager.getInstance().log(Log.WARN, TAG, "incomingCallClass IS NULL!");
        }
        if(context == null){
            LogManager.getInstance().log(Log.WARN, TAG, "context IS NULL!");
        }
        // The intent opens incomingCallClass, and the notification uses the visuals stored by
        // startSIPClient.
        Intent callActionIntent = new Intent(context, incomingCallClass);
        NotificationHandler.getInstance(context).createFullScreenIntentNotification(context, callActionIntent,
                                                                                    iconNotification,
                                                                                    incomingTitle,
                                                                                    callerDisplayName + "<" + (currentLine.getCallDetails().getCaller().equals("") ? unknownDisplayName : currentLine.getCallDetails().getCaller()) + ">",
                                                                                    VibrateUtils.VIBRATE_INCOMING_CALL_PATTERN,
                                                                                    answerAction, rejectAction,
                                                                                    iconAnswerAction, iconRejectAction);
    }

    @Override
    public void onInviteTrying(long sessionId) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteTrying");
    }

    @Override
    public void onInviteSessionProgress(long sessionId, String audioCodecs, String videoCodecs, boolean existsEarlyMedia, boolean existsAudio, boolean existsVideo, String sipMessage) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteSessionProgress, existsAudio: " + existsAudio + ", msg: " + sipMessage);
    }

    /**
     * Only logs; this class never starts a ringtone itself and only stops one elsewhere.
     */
    @Override
    public void onInviteRinging(long l, String s, int i, String s1) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteRinging, msg: " + s1);
    }

    @Override
    public void onInviteAnswered(long sessionId, String callerDisplayName, String caller, String calleeDisplayName,
            String callee, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo, String sipMessage) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteAnswered, " +
                "sessionId:" + sessionId + ", " +
                "callerDisplayName:" + callerDisplayName + ", " +
                "caller:" + caller + ", " +
                "calleeDisplayName:" + calleeDisplayName + ", " +
                "callee:" + callee + ", " +
                "audioCodecs:" + audioCodecs + ", " +
                "existsAudio:" + existsAudio + ", " +
                "msg: " + sipMessage);
        // Only the ringtone is stopped. The line's state is not changed by the answer.
        RingToneUtils.stopRingTone();
    }

    @Override
    public void onInviteFailure(long sessionId, String reason, int code, String sipMessage) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteFailure: code: " + code + ", reason: " + reason);
        // For an outgoing call that makeCall already marked established, the failure resets the
        // line before the code is posted as a SIPErrorEvent.
        if(currentLine != null) {
            currentLine.reset();
        }
        EventBus.getDefault().post(new SIPErrorEvent(code));
    }

    @Override
    public void onInviteUpdated(long sessionId, String caller, String callerDisplayName, String s2, boolean existsAudio, boolean existsVideo, boolean existsEarlyMedia, String sipMessage) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteUpdated: " + sipMessage);
    }

    @Override
    public void onInviteConnected(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteConnected");
        // Overwrites the start time, including one set earlier by answerSessionCall. This assumes
        // a line exists.
        currentLine.setStartTime(System.currentTimeMillis());
        EventBus.getDefault().post(new CallConnectedEvent());
    }

    @Override
    public void onInviteBeginingForward(String s) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteBeginingForward");
    }

    /**
     * Runs for any closed session, incoming or outgoing. It resets the line, cancels the
     * full-screen notification and notification 13467, restores the audio mode and posts
     * IncomingCallCancelledEvent.
     */
    @Override
    public void onInviteClosed(long l, String s1) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onInviteClosed: " + s1);
        RingToneUtils.stopRingTone();
        if(currentLine != null) {
            currentLine.reset();
        }
        NotificationHandler.getInstance(context).cancelFullScreenIntentNotification();
        NotificationHandler.getInstance(context).cancelNotification(13467);

        AudioUtils.revertAudioMode(context);
        EventBus.getDefault().post(new IncomingCallCancelledEvent());
    }

    /**
     * Dialog state updates are ignored completely, without even a log entry.
     */
    @Override
    public void onDialogStateUpdated(String s, String s1, String s2, String s3) {

    }

    /**
     * This callback and each one after it only write a debug log line. None of them changes
     * currentLine, the connection state or posts an EventBus event.
     */
    @Override
    public void onRemoteHold(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRemoteHold");
    }

    @Override
    public void onRemoteUnHold(long l, String s, String s1, boolean b, boolean b1) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRemoteUnHold");
    }

    @Override
    public void onReceivedRefer(long l, long l1, String s, String s1, String s2) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onReceivedRefer");
    }

    @Override
    public void onReferAccepted(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onReferAccepted");
    }

    @Override
    public void onReferRejected(long l, String s, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onReferRejected");
    }

    @Override
    public void onTransferTrying(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onTransferTrying");
    }

    @Override
    public void onTransferRinging(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onTransferRinging");
    }

    @Override
    public void onACTVTransferSuccess(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onACTVTransferSuccess");
    }

    @Override
    public void onACTVTransferFailure(long l, String s, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onACTVTransferFailure");
    }

    @Override
    public void onReceivedSignaling(long l, String s) {
        // Unlike most callbacks here, it logs the session id and the full signalling message text.
        LogManager.getInstance().log(Log.DEBUG, TAG, "onReceivedSignaling, sessionId: " + l + ", msg: " + s);
    }

    @Override
    public void onSendingSignaling(long l, String s) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSendingSignaling");
    }

    @Override
    public void onWaitingVoiceMessage(String s, int i, int i1, int i2, int i3) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onWaitingVoiceMessage");
    }

    @Override
    public void onWaitingFaxMessage(String s, int i, int i1, int i2, int i3) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onWaitingFaxMessage");
    }

    @Override
    public void onRecvDtmfTone(long l, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRecvDtmfTone");
    }

    @Override
    public void onRecvOptions(String s) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRecvOptions");
    }

    @Override
    public void onRecvInfo(String s) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRecvInfo");
    }

    @Override
    public void onRecvNotifyOfSubscription(long l, String s1, byte[] bytes, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRecvNotifyOfSubscription");
    }

    @Override
    public void onPresenceRecvSubscribe(long l, String s1, String s2, String s3) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPresenceRecvSubscribe");
    }

    @Override
    public void onPresenceOnline(String s, String s1, String s2) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPresenceOnline");
    }

    @Override
    public void onPresenceOffline(String s, String s1) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPresenceOffline");
    }

    @Override
    public void onRecvMessage(long l, String s1, String s2, byte[] bytes, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRecvMessage");
    }

    @Override
    public void onRecvOutOfDialogMessage(String s, String s1, String s2, String s3, String s4, String s5, byte[] bytes, int i, String s6) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRecvOutOfDialogMessage");
    }

    @Override
    public void onSendMessageSuccess(long l, long l1) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSendMessageSuccess");
    }

    @Override
    public void onSendMessageFailure(long l, long l1, String s, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSendMessageFailure");
    }

    @Override
    public void onSendOutOfDialogMessageSuccess(long l, String s, String s1, String s2, String s3) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSendOutOfDialogMessageSuccess");
    }

    @Override
    public void onSendOutOfDialogMessageFailure(long l, String s, String s1, String s2, String s3, String s4, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSendOutOfDialogMessageFailure");
    }

    @Override
    public void onSubscriptionFailure(long l, int i) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSubscriptionFailure");
    }

    @Override
    public void onSubscriptionTerminated(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onSubscriptionTerminated");
    }

    @Override
    public void onPlayAudioFileFinished(long l, String s) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPlayAudioFileFinished");
    }

    @Override
    public void onPlayVideoFileFinished(long l) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPlayVideoFileFinished");
    }

    @Override
    public void onAudioDeviceChanged(PortSipEnumDefine.AudioDevice audioDevice, Set<PortSipEnumDefine.AudioDevice> set) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onAudioDeviceChanged");
    }

    /**
     * Logs one line per invocation and discards the packet bytes.
     */
    @Override
    public void onRTPPacketCallback(long l, int i, int i1, byte[] bytes, int i2) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onRTPPacketCallback");
    }

    @Override
    public void onAudioRawCallback(long l, int i, byte[] bytes, int i1, int i2) {
        // The raw audio buffer is not used; only the callback name is logged.
        LogManager.getInstance().log(Log.DEBUG, TAG, "onAudioRawCallback");
    }

    @Override
    public void onVideoRawCallback(long l, int i, int i1, int i2, byte[] bytes, int i3) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onVideoRawCallback");
    }
}
