// Stand-in for PortSIP's SIP SDK (com.portsip.PortSipSdk), not the real library: it sends no SIP
// traffic and plays or records no audio. The real SDK talks SIP to the terminal (a device); this
// class only keeps the state the app's calls create and answers on the listener the way the SDK
// would, so that garradex.buslogic.sip.SIPManager's own flows run:
//   - initialize, setUser and the codec/keep-alive/licence calls return 0 (setUser with no user
//     name or server, and calls made before initialize, return FAILURE);
//   - registerServer returns 0 and later fires onRegisterSuccess("OK", 200, ...);
//   - call() returns a new positive session id, then fires onInviteTrying, onInviteRinging,
//     onInviteAnswered and onInviteConnected for it (the remote side always answers);
//   - answerCall on a ringing incoming session returns 0 and fires onInviteConnected;
//   - hangUp and rejectCall close the session and return 0 without a callback (a local hang-up
//     gets no onInviteClosed); sendDtmf, muteSession and the volume call return 0.
// Every callback is fired asynchronously, posted to a Handler of the main looper, never from
// inside the call that caused it; a callback for a session that was closed meanwhile is dropped.
//
// The stand-in's own test hooks (not in the real SDK), for the app's tests and start scripts:
//   - PortSipSdk.getLastInstance(): the last PortSipSdk created (SIPManager keeps its own private);
//   - simulateIncomingCall(String caller): the terminal offers a call to the registered user; fires
//     onInviteIncoming and returns the new session id (FAILURE if no user is registered). caller
//     may be a number ("1234") or a SIP URI ("sip:1234@host");
//   - simulateRemoteHangUp(long sessionId): the remote side ends the session; fires onInviteClosed.
package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PortSipSdk {

    /** The stand-in's only failure code (the value the app's SIPError names ECOREARGUMENT_NULL). */
    public static final int FAILURE = -60003;

    private static volatile PortSipSdk lastInstance;

    /** Test hook: the most recently created instance, or null before the first one. */
    public static PortSipSdk getLastInstance() {
        return lastInstance;
    }

    /** One call leg. */
    private static final class Session {
        final boolean incoming;
        boolean connected;

        Session(boolean incoming) {
            this.incoming = incoming;
        }
    }

    private static final AtomicLong nextSessionId = new AtomicLong(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Long, Session> sessions = new HashMap<>();
    private volatile OnPortSIPEvent listener;

    private boolean initialized;
    private int maxLines = 1;
    private String userName;
    private String displayName;
    private String sipServer;
    private int sipServerPort;
    private boolean registered;

    public PortSipSdk() {
        lastInstance = this;
    }

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        this.listener = listener;
    }

    public int CreateCallManager(Context context) {
        return 0;
    }

    public int setKeepAliveTime(int keepAliveTime) {
        return 0;
    }

    public synchronized int initialize(int transport, String localIP, int localSipPort, int logLevel, String logFilePath,
                                       int maxLines, String agent, int audioDeviceLayer, int videoDeviceLayer,
                                       String tlsCertificatesRootPath, String tlsCipherList,
                                       boolean verifyTLSCertificate, String dnsServers) {
        this.maxLines = Math.max(1, maxLines);
        initialized = true;
        return 0;
    }

    public int setLicenseKey(String key) {
        return 0;
    }

    public synchronized int setUser(String userName, String displayName, String authName, String password,
                                    String userDomain, String sipServer, int sipServerPort, String stunServer,
                                    int stunServerPort, String outboundServer, int outboundServerPort) {
        if (!initialized || isEmpty(userName) || isEmpty(sipServer)) {
            return FAILURE;
        }
        this.userName = userName;
        this.displayName = displayName == null ? "" : displayName;
        this.sipServer = sipServer;
        this.sipServerPort = sipServerPort;
        return 0;
    }

    public synchronized void removeUser() {
        userName = null;
        displayName = null;
        sipServer = null;
        registered = false;
    }

    /** Succeeds for any user set: fires onRegisterSuccess later on the main looper. */
    public synchronized int registerServer(int expires, int retryTimes) {
        if (userName == null) {
            return FAILURE;
        }
        final String user = userName;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PortSipSdk.this) {
                    // A removeUser or unRegisterServer made before this runs cancels the success.
                    if (!user.equals(userName)) {
                        return;
                    }
                    registered = true;
                }
                OnPortSIPEvent l = listener;
                if (l != null) {
                    l.onRegisterSuccess("OK", 200, "SIP/2.0 200 OK");
                }
            }
        });
        return 0;
    }

    public synchronized int unRegisterServer() {
        registered = false;
        return 0;
    }

    /** Places a call that the remote side answers: returns the session id, then fires the invite callbacks. */
    public synchronized long call(String callee, boolean sendSdp, boolean videoCall) {
        if (!initialized || userName == null || isEmpty(callee) || sessions.size() >= maxLines) {
            return FAILURE;
        }
        final long sessionId = nextSessionId.getAndIncrement();
        final String calleeUri = toUri(callee);
        sessions.put(sessionId, new Session(false));
        final String callerUri = toUri(userName);
        final String callerDisplayName = displayName;

        fire(sessionId, false, new Event() {
            @Override
            public void fire(OnPortSIPEvent l) {
                l.onInviteTrying(sessionId);
            }
        });
        fire(sessionId, false, new Event() {
            @Override
            public void fire(OnPortSIPEvent l) {
                l.onInviteRinging(sessionId, "Ringing", 180, "SIP/2.0 180 Ringing");
            }
        });
        fire(sessionId, true, new Event() {
            @Override
            public void fire(OnPortSIPEvent l) {
                l.onInviteAnswered(sessionId, callerDisplayName, callerUri, "", calleeUri, "PCMA", "",
                        true, false, "SIP/2.0 200 OK");
            }
        });
        fire(sessionId, false, new Event() {
            @Override
            public void fire(OnPortSIPEvent l) {
                l.onInviteConnected(sessionId);
            }
        });
        return sessionId;
    }

    /** Answers a ringing incoming session: 0, then onInviteConnected. Anything else gives FAILURE. */
    public synchronized int answerCall(final long sessionId, boolean videoCall) {
        Session session = sessions.get(sessionId);
        if (session == null || !session.incoming || session.connected) {
            return FAILURE;
        }
        session.connected = true;
        fire(sessionId, false, new Event() {
            @Override
            public void fire(OnPortSIPEvent l) {
                l.onInviteConnected(sessionId);
            }
        });
        return 0;
    }

    public synchronized int rejectCall(long sessionId, int code) {
        sessions.remove(sessionId);
        return 0;
    }

    public synchronized int hangUp(long sessionId) {
        sessions.remove(sessionId);
        return 0;
    }

    public int sendDtmf(long sessionId, int dtmfMethod, int code, int dtmfDuration, boolean playDtmfTone) {
        return 0;
    }

    public int muteSession(long sessionId, boolean muteIncomingAudio, boolean muteOutgoingAudio,
                           boolean muteIncomingVideo, boolean muteOutgoingVideo) {
        return 0;
    }

    public int setChannelOutputVolumeScaling(long sessionId, int scaling) {
        return 0;
    }

    public int clearAudioCodec() {
        return 0;
    }

    public int addAudioCodec(int codecType) {
        return 0;
    }

    public int enableVAD(boolean state) {
        return 0;
    }

    public int enableAEC(boolean state) {
        return 0;
    }

    public int enableAGC(boolean state) {
        return 0;
    }

    public int enableANS(boolean state) {
        return 0;
    }

    public int enableCNG(boolean state) {
        return 0;
    }

    /**
     * Test hook: the terminal offers a call from caller to the registered user. Fires
     * onInviteIncoming on the main looper and returns the new session id, or FAILURE when no user
     * is registered, the caller is empty or every line is busy. Callable from any thread.
     */
    public synchronized long simulateIncomingCall(String caller) {
        if (!registered || userName == null || isEmpty(caller) || sessions.size() >= maxLines) {
            return FAILURE;
        }
        final long sessionId = nextSessionId.getAndIncrement();
        final String callerUri = toUri(caller);
        final String callerDisplayName = userPart(callerUri);
        final String calleeUri = toUri(userName);
        final String calleeDisplayName = displayName;
        sessions.put(sessionId, new Session(true));
        fire(sessionId, false, new Event() {
            @Override
            public void fire(OnPortSIPEvent l) {
                l.onInviteIncoming(sessionId, callerDisplayName, callerUri, calleeDisplayName, calleeUri,
                        "PCMA", "", true, false, "INVITE " + calleeUri + " SIP/2.0");
            }
        });
        return sessionId;
    }

    /**
     * Test hook: the remote side ends a session (an unanswered incoming call, or a call in
     * progress). Fires onInviteClosed on the main looper; returns 0, or FAILURE for no such session.
     */
    public synchronized int simulateRemoteHangUp(final long sessionId) {
        if (sessions.remove(sessionId) == null) {
            return FAILURE;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnPortSIPEvent l = listener;
                if (l != null) {
                    l.onInviteClosed(sessionId, "BYE sip:" + sessionId + " SIP/2.0");
                }
            }
        });
        return 0;
    }

    private interface Event {
        void fire(OnPortSIPEvent listener);
    }

    /** Posts a callback for a session; it is dropped if the session has been closed by then. */
    private void fire(final long sessionId, final boolean connects, final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PortSipSdk.this) {
                    Session session = sessions.get(sessionId);
                    if (session == null) {
                        return;
                    }
                    if (connects) {
                        session.connected = true;
                    }
                }
                OnPortSIPEvent l = listener;
                if (l != null) {
                    event.fire(l);
                }
            }
        });
    }

    private String toUri(String user) {
        if (user.startsWith("sip:")) {
            return user;
        }
        return "sip:" + user + "@" + sipServer + (sipServerPort > 0 ? ":" + sipServerPort : "");
    }

    private static String userPart(String uri) {
        String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
