/*
 * Carries a GetPortForwardingSettingsResponse in a public field set by the constructor, the same
 * type GetPortForwardingSettingsResponseEvent holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetPortForwardingSettingsResponse;

public class SetPortForwardingSettingsResponseEvent {
    public GetPortForwardingSettingsResponse setPortForwardingSettingsResponse;

    public SetPortForwardingSettingsResponseEvent(GetPortForwardingSettingsResponse setPortForwardingSettingsResponse){
        this.setPortForwardingSettingsResponse= setPortForwardingSettingsResponse;
    }
}
