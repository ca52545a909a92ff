/*
 * Carries a GetFirewallSettingsResponse in a public field set by the constructor;
 * SetInboundFirewallSettingsResponseEvent uses the same field name and type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetFirewallSettingsResponse;

public class SetOutboundFirewallSettingsResponseEvent {
    public GetFirewallSettingsResponse setFirewallSettingsResponse;

    public SetOutboundFirewallSettingsResponseEvent(GetFirewallSettingsResponse setFirewallSettingsResponse){
        this.setFirewallSettingsResponse= setFirewallSettingsResponse;
    }
}
