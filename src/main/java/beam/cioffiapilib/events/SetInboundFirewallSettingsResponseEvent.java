/*
 * Carries a GetFirewallSettingsResponse in a public field set by the constructor;
 * SetOutboundFirewallSettingsResponseEvent uses the same field name and type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetFirewallSettingsResponse;

public class SetInboundFirewallSettingsResponseEvent {
    public GetFirewallSettingsResponse setFirewallSettingsResponse;

    public SetInboundFirewallSettingsResponseEvent(GetFirewallSettingsResponse setFirewallSettingsResponse){
        this.setFirewallSettingsResponse= setFirewallSettingsResponse;
    }
}
