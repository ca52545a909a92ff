/*
 * Wraps a GetFirewallSettingsResponse in a public field set by the constructor; the outbound and
 * set-firewall events in this package carry the same response type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetFirewallSettingsResponse;

public class GetInboundFirewallSettingsResponseEvent {
    public GetFirewallSettingsResponse getInboundFirewallSettingsResponse;

    public GetInboundFirewallSettingsResponseEvent(GetFirewallSettingsResponse getInboundFirewallSettingsResponse){
        this.getInboundFirewallSettingsResponse= getInboundFirewallSettingsResponse;
    }
}
