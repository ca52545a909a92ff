package garradex.cioffi.call;

import garradex.buslogic.sip.SIPConnectionState;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.BluetoothACLStateChangedEvent;
import garradex.buslogic.events.BluetoothConnectionStateChangeEvent;
import garradex.buslogic.events.BluetoothHeadsetConnectedEvent;
import garradex.buslogic.events.BluetoothStateChangeEvent;
import garradex.buslogic.events.CallActionEvent;
import garradex.buslogic.events.CallConnectedEvent;
import garradex.buslogic.events.IncomingCallCancelledEvent;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.events.SIPErrorEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.AudioRouteUtils;
import garradex.buslogic.sip.CallDetails;
import garradex.buslogic.sip.DTMF;
import garradex.buslogic.sip.SIPProxy;
import garradex.buslogic.utils.AudioUtils;
import garradex.buslogic.utils.BTUtils;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.SIPTextHelper;

/**
 * The in-call screen. Started with "extra_phone_no" and "extra_is_outgoing_call" = true it places
 * that call. Started without them (the incoming call's full-screen intent, the service after an
 * answer from the notification, the ongoing call notification) it shows whatever call the SIP
 * line holds: a ringing one with answer/reject, an established one with hang up, mute, audio
 * route and the DTMF dialpad. With no call on the line it closes.
 * <p>
 * Leaving the screen does not end the call; the ongoing call notification (13467) leads back.
 */
public class CallActivity extends AppCompatActivity {

    private static final String TAG = CallActivity.class.getSimpleName();

    public static final String EXTRA_PHONE_NO = "extra_phone_no";
    public static final String EXTRA_IS_OUTGOING_CALL = "extra_is_outgoing_call";

    /**
     * How long the final call state stays on screen before the activity closes
     */
    private static final long FINISH_DELAY_MS = 1500;

    private TextView tvCallName;
    private TextView tvCallNumber;
    private TextView tvCallState;
    private Chronometer chCallDuration;
    private View llCallDialpad;
    private View llCallControls;
    private Button btnCallAnswer;
    private Button btnCallReject;
    private Button btnCallHangup;
    private ToggleButton tbCallMute;
    private ToggleButton tbCallSpeaker;
    private ToggleButton tbCallBluetooth;

    private final DTMF dtmf = new DTMF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRouteUtils audioRouteUtils;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * True while a Bluetooth headset is known to be connected
     */
    private boolean bluetoothAvailable;
    /**
     * AudioUtils.EARPIECE, SPEAKERPHONE or BLUETOOTH
     */
    private int audioRoute = AudioUtils.EARPIECE;
    private boolean callEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown over the lock screen for incoming calls, and kept awake during the call
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_call);

        tvCallName = findViewById(R.id.tvCallName);
        tvCallNumber = findViewById(R.id.tvCallNumber);
        tvCallState = findViewById(R.id.tvCallState);
        chCallDuration = findViewById(R.id.chCallDuration);
        llCallDialpad = findViewById(R.id.llCallDialpad);
        llCallControls = findViewById(R.id.llCallControls);
        btnCallAnswer = findViewById(R.id.btnCallAnswer);
        btnCallReject = findViewById(R.id.btnCallReject);
        btnCallHangup = findViewById(R.id.btnCallHangup);
        tbCallMute = findViewById(R.id.tbCallMute);
        tbCallSpeaker = findViewById(R.id.tbCallSpeaker);
        tbCallBluetooth = findViewById(R.id.tbCallBluetooth);

        audioRouteUtils = new AudioRouteUtils(getApplicationContext());

        btnCallAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });

        btnCallReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Reject pressed");
                SIPProxy.rejectCall();
                NotificationHandler.getInstance(getApplicationContext()).cancelFullScreenIntentNotification();
                endCall(getString(R.string.incall_state_ended));
            }
        });

        btnCallHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance().log(Log.DEBUG, TAG, "Hang up pressed");
                SIPProxy.hangup();
                endCall(getString(R.string.incall_state_ended));
            }
        });

        tbCallMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIPProxy.muteMicrophone(!SIPProxy.getMicMuteState());
                tbCallMute.setChecked(SIPProxy.getMicMuteState());
            }
        });

        tbCallSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioRoute == AudioUtils.SPEAKERPHONE) {
                    audioRoute = bluetoothAvailable ? AudioUtils.BLUETOOTH : AudioUtils.EARPIECE;
                } else {
                    audioRoute = AudioUtils.SPEAKERPHONE;
                }
                applyAudioRoute();
            }
        });

        tbCallBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioRoute = (audioRoute == AudioUtils.BLUETOOTH) ? AudioUtils.EARPIECE : AudioUtils.BLUETOOTH;
                applyAudioRoute();
            }
        });

        // The keys only send DTMF (and play the local tone); there is no number field to echo to
        DialpadUtils.setDialpadListeners(this, dtmf, llCallDialpad, null, true);

        // Registered before the call is placed, so that none of its events is missed
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        boolean isOutgoing = intent.getBooleanExtra(EXTRA_IS_OUTGOING_CALL, false);
        boolean relaunched = savedInstanceState != null
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;

        if (isOutgoing && !relaunched && !SIPProxy.getCallActiveState() && !SIPProxy.getCallRecvState()) {
            placeCall(intent.getStringExtra(EXTRA_PHONE_NO));
        } else {
            updateCallView();
        }

        queryBluetoothHeadsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dtmf.onResume(this);

        // The call may have changed while the screen was stopped
        if (!callEnded) {
            updateCallView();
        }
    }

    @Override
    protected void onPause() {
        dtmf.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onDestroy");
        // The call itself goes on: this screen may be closed (NO_HISTORY) while it lasts
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        chCallDuration.stop();
        BTUtils.closeReceiver(bluetoothAdapter);
        super.onDestroy();
    }

    /**
     * Places the outgoing call, or closes the screen when it cannot be placed.
     */
    private void placeCall(String phoneNo) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "placeCall: " + phoneNo);
        tvCallName.setText(phoneNo);

        if (phoneNo == null || phoneNo.isEmpty() || SIPProxy.getConnectionState() != SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED) {
            endCall(getString(R.string.dialpad_text_calls_unavailable));
            return;
        }

        SIPProxy.makeCall(phoneNo);

        if (!SIPProxy.getCallActiveState()) {
            endCall(getString(R.string.incall_state_failed));
            return;
        }

        // Keeps the dialled number on the line, for when the screen is reopened without extras
        SIPProxy.setCallDetails(new CallDetails("", "", "", phoneNo, 0L));

        applyAudioRoute();
        showOngoingCallNotification();
        updateCallView();
    }

    /**
     * Answers the ringing call, if the microphone may be used.
     */
    private void answerCall() {
        if (!SIPProxy.getCallRecvState()) {
            updateCallView();
            return;
        }

        if (!PermissionManager.getInstance().hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            AlertUtils.showOKDialog(this, getString(R.string.error_alert_title),
                    getString(R.string.call_accecssrequest_microphonepermissionrationale));
            return;
        }

        LogManager.getInstance().log(Log.DEBUG, TAG, "Answering call");
        NotificationHandler.getInstance(getApplicationContext()).cancelFullScreenIntentNotification();
        SIPProxy.answerSessionCall();

        if (SIPProxy.getCallActiveState()) {
            applyAudioRoute();
            showOngoingCallNotification();
        }
        // Closes the screen if the answer failed, since the line is then reset
        updateCallView();
    }

    /**
     * Shows the state of the call on the SIP line; closes the screen when there is none.
     */
    private void updateCallView() {
        if (callEnded) {
            return;
        }

        boolean ringing = SIPProxy.getCallRecvState();
        boolean active = SIPProxy.getCallActiveState();

        if (!ringing && !active) {
            endCall(getString(R.string.incall_state_ended));
            return;
        }

        CallDetails callDetails = SIPProxy.getCallDetails();
        showParty(callDetails, ringing);

        btnCallAnswer.setVisibility(ringing ? View.VISIBLE : View.GONE);
        btnCallReject.setVisibility(ringing ? View.VISIBLE : View.GONE);
        btnCallHangup.setVisibility(active ? View.VISIBLE : View.GONE);
        llCallControls.setVisibility(active ? View.VISIBLE : View.GONE);
        llCallDialpad.setVisibility(active ? View.VISIBLE : View.GONE);

        long startTime = (callDetails != null) ? callDetails.getStartTime() : 0L;
        if (ringing) {
            tvCallState.setText(R.string.call_alert_incoming);
        } else if (startTime > 0) {
            tvCallState.setText(R.string.incall_state_connected);
            chCallDuration.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime));
            chCallDuration.setVisibility(View.VISIBLE);
            chCallDuration.start();
        } else {
            tvCallState.setText(R.string.incall_state_calling);
        }

        tbCallMute.setChecked(SIPProxy.getMicMuteState());
        updateAudioRouteButtons();
    }

    /**
     * The other party: the caller of an incoming call, the dialled number of an outgoing one.
     */
    private void showParty(CallDetails callDetails, boolean ringing) {
        String name = "";
        String number = "";

        if (callDetails != null) {
            if (callDetails.getCaller() != null && !callDetails.getCaller().isEmpty()) {
                name = callDetails.getCallerDisplayName();
                number = callDetails.getCaller();
            } else if (!ringing && callDetails.getCallee() != null && !callDetails.getCallee().contains("@")) {
                // placeCall stores the dialled number as callee; a SIP callee is our own URI
                number = callDetails.getCallee();
            }
        }

        if (name != null && !name.isEmpty() && !name.equals(number)) {
            tvCallName.setText(name);
            tvCallNumber.setText(number);
            tvCallNumber.setVisibility(number.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            tvCallName.setText(number.isEmpty() ? getString(R.string.call_display_name_unknown) : number);
            tvCallNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the final state and closes the screen shortly after. The call must already be over
     * (or never have started); only the ongoing call notification is removed here.
     */
    private void endCall(String stateText) {
        if (callEnded) {
            return;
        }
        callEnded = true;
        LogManager.getInstance().log(Log.DEBUG, TAG, "Call screen ending: " + stateText);

        NotificationHandler.getInstance(getApplicationContext()).cancelNotification(NotificationHandler.NOTIFICATION_ONGOINGCALL_ID);

        // SIP restores the audio mode only; the speaker or the SCO link chosen here is undone here
        if (audioRoute == AudioUtils.SPEAKERPHONE) {
            audioRouteUtils.setSpeakerphoneOn(false);
        } else if (audioRoute == AudioUtils.BLUETOOTH) {
            audioRouteUtils.setBluetoothSco(false);
        }

        chCallDuration.stop();
        tvCallState.setText(stateText);
        btnCallAnswer.setVisibility(View.GONE);
        btnCallReject.setVisibility(View.GONE);
        btnCallHangup.setVisibility(View.GONE);
        llCallControls.setVisibility(View.GONE);
        llCallDialpad.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, FINISH_DELAY_MS);
    }

    /**
     * The ongoing call notification (13467), with a hang up action, counting from the call start.
     */
    private void showOngoingCallNotification() {
        CallDetails callDetails = SIPProxy.getCallDetails();
        long startTime = (callDetails != null && callDetails.getStartTime() > 0)
                ? callDetails.getStartTime() : System.currentTimeMillis();
        String title = getString(R.string.incall_notification_title);

        NotificationHandler.getInstance(getApplicationContext()).createOngoingCallNotification(
                getApplicationContext(),
                CallActivity.class,
                title,
                title,
                tvCallName.getText().toString(),
                R.drawable.status_bar_satellite_voice_mode,
                R.drawable.reject_call_hang_up,
                getString(R.string.incall_hangup),
                startTime);
    }

    /**
     * Routes the call audio to the chosen output. Only done while a call is established, so a
     * ringing call's audio is left alone.
     */
    private void applyAudioRoute() {
        if (audioRoute == AudioUtils.BLUETOOTH && !bluetoothAvailable) {
            audioRoute = AudioUtils.EARPIECE;
        }

        if (SIPProxy.getCallActiveState()) {
            switch (audioRoute) {
                case AudioUtils.SPEAKERPHONE:
                    if (bluetoothAvailable) {
                        audioRouteUtils.setBluetoothSco(false);
                    }
                    audioRouteUtils.useSpeaker(false);
                    break;
                case AudioUtils.BLUETOOTH:
                    audioRouteUtils.setSpeakerphoneOn(false);
                    audioRouteUtils.useBTAudio();
                    break;
                default:
                    audioRouteUtils.useEarPiece();
                    break;
            }
            LogManager.getInstance().log(Log.DEBUG, TAG, "Audio route: " + audioRouteUtils.getAudioMode() + " - " + audioRouteUtils.getAudioRoute());
        }

        updateAudioRouteButtons();
    }

    private void updateAudioRouteButtons() {
        tbCallSpeaker.setChecked(audioRoute == AudioUtils.SPEAKERPHONE);
        tbCallBluetooth.setChecked(audioRoute == AudioUtils.BLUETOOTH);
        tbCallBluetooth.setVisibility(bluetoothAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for the connected headsets; the answer comes as BluetoothHeadsetConnectedEvent.
     */
    private void queryBluetoothHeadsets() {
        // From Android 12 the headset list needs BLUETOOTH_CONNECT, which is checked in a
        // callback where a SecurityException could not be caught
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !PermissionManager.getInstance().hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "No BLUETOOTH_CONNECT permission, headsets not queried");
            return;
        }
        try {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                BTUtils.getConnectedHeadsets(getApplicationContext(), bluetoothAdapter);
            }
        } catch (SecurityException e) {
            LogManager.getInstance().log(Log.WARN, TAG, "No Bluetooth permission", e);
        }
    }

    /**
     * A headset that appears takes the call audio; one that goes away gives it back to the
     * earpiece.
     */
    private void setBluetoothAvailable(boolean available) {
        if (bluetoothAvailable == available || callEnded) {
            return;
        }
        LogManager.getInstance().log(Log.DEBUG, TAG, "Bluetooth headset available: " + available);
        bluetoothAvailable = available;
        if (available) {
            audioRoute = AudioUtils.BLUETOOTH;
        } else if (audioRoute == AudioUtils.BLUETOOTH) {
            audioRoute = AudioUtils.EARPIECE;
        }
        applyAudioRoute();
    }

    @Subscribe
    public void onCallActionEvent(final CallActionEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received CallActionEvent: " + event.action);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The service has already rejected or hung up; answering is left to this screen
                if (NotificationHandler.BROADCAST_ACTION_CALLANSWER.equals(event.action)) {
                    answerCall();
                } else if (NotificationHandler.BROADCAST_ACTION_CALLREJECT.equals(event.action)
                        || NotificationHandler.BROADCAST_ACTION_CALLHANGUP.equals(event.action)) {
                    endCall(getString(R.string.incall_state_ended));
                }
            }
        });
    }

    @Subscribe
    public void onCallConnectedEvent(CallConnectedEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received CallConnectedEvent");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!callEnded) {
                    applyAudioRoute();
                    // Posted again so that its chronometer counts from the connection
                    showOngoingCallNotification();
                    updateCallView();
                }
            }
        });
    }

    @Subscribe
    public void onIncomingCallCancelledEvent(IncomingCallCancelledEvent event) {
        // Posted when the other side ends the call, ringing or established
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received IncomingCallCancelledEvent");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                endCall(getString(R.string.incall_state_ended));
            }
        });
    }

    @Subscribe
    public void onSIPConnectionStateEvent(final SIPConnectionStateEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received SIPConnectionStateEvent: " + event.connectionState);
        // Disconnected: SIP was terminated, and the call with it
        if (event.connectionState == SIPConnectionState.SIP_CONNECTION_STATE_DISCONNECTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endCall(getString(R.string.incall_state_ended));
                }
            });
        }
    }

    @Subscribe
    public void onSIPErrorEvent(final SIPErrorEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received SIPErrorEvent: " + event.errorCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed outgoing call leaves the line empty; errors during a call are ignored
                if (!SIPProxy.getCallActiveState() && !SIPProxy.getCallRecvState()) {
                    endCall(SIPTextHelper.getErrorDescription(getApplicationContext(), event.errorCode));
                }
            }
        });
    }

    @Subscribe
    public void onBluetoothHeadsetConnectedEvent(BluetoothHeadsetConnectedEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received BluetoothHeadsetConnectedEvent: " + event.headsetAudioConnected);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBluetoothAvailable(true);
            }
        });
    }

    @Subscribe
    public void onBluetoothACLStateChangedEvent(final BluetoothACLStateChangedEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received BluetoothACLStateChangedEvent: " + event.aclConnected);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any device may have come or gone: drop the headset on a disconnection, then ask
                // again which headsets remain
                if (!event.aclConnected) {
                    setBluetoothAvailable(false);
                }
                queryBluetoothHeadsets();
            }
        });
    }

    @Subscribe
    public void onBluetoothConnectionStateChangeEvent(BluetoothConnectionStateChangeEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received BluetoothConnectionStateChangeEvent: " + event.connected);
        if (event.connected) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    queryBluetoothHeadsets();
                }
            });
        }
    }

    @Subscribe
    public void onBluetoothStateChangeEvent(final BluetoothStateChangeEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Received BluetoothStateChangeEvent: " + event.enabled);
        if (!event.enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBluetoothAvailable(false);
                }
            });
        }
    }
}
