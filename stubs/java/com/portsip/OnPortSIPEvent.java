// Stand-in for PortSIP's SIP SDK (com.portsip), not the real library: no SIP traffic, no audio.
// The listener a PortSipSdk reports to. It declares exactly the 47 callbacks that
// garradex.buslogic.sip.SIPManager overrides, with the same parameter types, and nothing else.
// The stand-in PortSipSdk calls onRegisterSuccess, onInviteIncoming, onInviteTrying,
// onInviteRinging, onInviteAnswered and onInviteConnected (see PortSipSdk); the rest are never
// fired.
package com.portsip;

import java.util.Set;

public interface OnPortSIPEvent {

    // Registration
    void onRegisterSuccess(String statusText, int statusCode, String sipMessage);

    void onRegisterFailure(String statusText, int statusCode, String sipMessage);

    // Calls (INVITE sessions)
    void onInviteIncoming(long sessionId, String callerDisplayName, String caller, String calleeDisplayName,
                          String callee, String audioCodecs, String videoCodecs, boolean existsAudio,
                          boolean existsVideo, String sipMessage);

    void onInviteTrying(long sessionId);

    void onInviteSessionProgress(long sessionId, String audioCodecs, String videoCodecs, boolean existsEarlyMedia,
                                 boolean existsAudio, boolean existsVideo, String sipMessage);

    void onInviteRinging(long sessionId, String statusText, int statusCode, String sipMessage);

    void onInviteAnswered(long sessionId, String callerDisplayName, String caller, String calleeDisplayName,
                          String callee, String audioCodecs, String videoCodecs, boolean existsAudio,
                          boolean existsVideo, String sipMessage);

    void onInviteFailure(long sessionId, String reason, int code, String sipMessage);

    void onInviteUpdated(long sessionId, String audioCodecs, String videoCodecs, String screenCodecs,
                         boolean existsAudio, boolean existsVideo, boolean existsScreen, String sipMessage);

    void onInviteConnected(long sessionId);

    void onInviteBeginingForward(String forwardTo);

    void onInviteClosed(long sessionId, String sipMessage);

    void onDialogStateUpdated(String blfMonitoredUri, String blfDialogState, String blfDialogId,
                              String blfDialogDirection);

    // Hold
    void onRemoteHold(long sessionId);

    void onRemoteUnHold(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio,
                        boolean existsVideo);

    // Refer and transfer
    void onReceivedRefer(long sessionId, long referId, String to, String from, String referSipMessage);

    void onReferAccepted(long sessionId);

    void onReferRejected(long sessionId, String reason, int code);

    void onTransferTrying(long sessionId);

    void onTransferRinging(long sessionId);

    void onACTVTransferSuccess(long sessionId);

    void onACTVTransferFailure(long sessionId, String reason, int code);

    // Signaling
    void onReceivedSignaling(long sessionId, String message);

    void onSendingSignaling(long sessionId, String message);

    // Voice mail and fax
    void onWaitingVoiceMessage(String messageAccount, int urgentNewMessageCount, int urgentOldMessageCount,
                               int newMessageCount, int oldMessageCount);

    void onWaitingFaxMessage(String messageAccount, int urgentNewMessageCount, int urgentOldMessageCount,
                             int newMessageCount, int oldMessageCount);

    // DTMF, OPTIONS, INFO, NOTIFY
    void onRecvDtmfTone(long sessionId, int tone);

    void onRecvOptions(String optionsMessage);

    void onRecvInfo(String infoMessage);

    void onRecvNotifyOfSubscription(long subscribeId, String notifyMessage, byte[] messageData,
                                    int messageDataLength);

    // Presence
    void onPresenceRecvSubscribe(long subscribeId, String fromDisplayName, String from, String subject);

    void onPresenceOnline(String fromDisplayName, String from, String stateText);

    void onPresenceOffline(String fromDisplayName, String from);

    // Messages
    void onRecvMessage(long sessionId, String mimeType, String subMimeType, byte[] messageData,
                       int messageDataLength);

    void onRecvOutOfDialogMessage(String fromDisplayName, String from, String toDisplayName, String to,
                                  String mimeType, String subMimeType, byte[] messageData, int messageDataLength,
                                  String sipMessage);

    void onSendMessageSuccess(long sessionId, long messageId);

    void onSendMessageFailure(long sessionId, long messageId, String reason, int code);

    void onSendOutOfDialogMessageSuccess(long messageId, String fromDisplayName, String from,
                                         String toDisplayName, String to);

    void onSendOutOfDialogMessageFailure(long messageId, String fromDisplayName, String from,
                                         String toDisplayName, String to, String reason, int code);

    // Subscriptions
    void onSubscriptionFailure(long subscribeId, int statusCode);

    void onSubscriptionTerminated(long subscribeId);

    // Media files, devices and raw data
    void onPlayAudioFileFinished(long sessionId, String fileName);

    void onPlayVideoFileFinished(long sessionId);

    void onAudioDeviceChanged(PortSipEnumDefine.AudioDevice audioDevice, Set<PortSipEnumDefine.AudioDevice> devices);

    void onRTPPacketCallback(long sessionId, int mediaType, int direction, byte[] rtpPacket, int packetSize);

    void onAudioRawCallback(long sessionId, int callbackType, byte[] data, int dataLength, int samplingFreqHz);

    void onVideoRawCallback(long sessionId, int callbackType, int width, int height, byte[] data, int dataLength);
}
