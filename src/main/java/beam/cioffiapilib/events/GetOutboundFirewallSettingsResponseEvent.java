/*
 * Wraps a GetFirewallSettingsResponse in a public field set by the constructor; the inbound and
 * set-firewall events in this package use the same response type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetFirewallSettingsResponse;

public class GetOutboundFirewallSettingsResponseEvent {
    public GetFirewallSettingsResponse getOutboundFirewallSettingsResponse;

    public GetOutboundFirewallSettingsResponseEvent(GetFirewallSettingsResponse getOutboundFirewallSettingsResponse){
        this.getOutboundFirewallSettingsResponse= getOutboundFirewallSettingsResponse;
    }
}
