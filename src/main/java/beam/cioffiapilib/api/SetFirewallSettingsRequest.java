/*
 * Wraps a firewall state and its rule entries in the response's firewall holder; the entries array
 * is kept by reference, not copied.
 */
package beam.cioffiapilib.api;

/** Request sent to set firewall settings.*/
public class SetFirewallSettingsRequest extends APIRequest {
	private GetFirewallSettingsResponse.firewall firewall;

	public SetFirewallSettingsRequest(header requestHeader, int state,
			GetFirewallSettingsResponse.entries[] entries) {

		super(requestHeader);
		firewall = new GetFirewallSettingsResponse.firewall();
		firewall.state = state;
		firewall.entries = entries;
	}
}
