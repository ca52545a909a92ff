// Stand-in for PortSIP's SIP SDK (com.portsip), not the real library: no SIP traffic, no audio.
// Only what the app uses: the nested enum AudioDevice, the parameter type of
// OnPortSIPEvent.onAudioDeviceChanged. The app reads none of its constants, so it has none.
package com.portsip;

public class PortSipEnumDefine {

    /** The audio routes a call can use. */
    public enum AudioDevice {
    }

    private PortSipEnumDefine() {
    }
}
