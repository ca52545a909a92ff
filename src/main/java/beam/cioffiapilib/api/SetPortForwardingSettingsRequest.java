/*
 * Requests port-forwarding changes: an enabled flag and rule entries go into the response's
 * portforwarding holder, and the entries array is shared, not copied.
 */
package beam.cioffiapilib.api;

public class SetPortForwardingSettingsRequest extends APIRequest {
	
	private GetPortForwardingSettingsResponse.portforwarding portforwarding;
	
	public SetPortForwardingSettingsRequest(header requestHeader, boolean enabled, GetPortForwardingSettingsResponse.entries[] entries) {
		super(requestHeader);
		portforwarding = new GetPortForwardingSettingsResponse.portforwarding();
		portforwarding.enabled = enabled;
		portforwarding.entries = entries;
	}

}
