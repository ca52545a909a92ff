/*
 * Wraps a GetPortForwardingSettingsResponse in a public field set by the constructor;
 * SetPortForwardingSettingsResponseEvent carries the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetPortForwardingSettingsResponse;

public class GetPortForwardingSettingsResponseEvent {
    public GetPortForwardingSettingsResponse getPortForwardingSettingsResponse;

    public GetPortForwardingSettingsResponseEvent(GetPortForwardingSettingsResponse getPortForwardingSettingsResponse){
        this.getPortForwardingSettingsResponse= getPortForwardingSettingsResponse;
    }
}
