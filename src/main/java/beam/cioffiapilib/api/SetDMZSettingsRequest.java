/*
 * Builds a DMZ request by filling the response's dmz holder, so both directions share one shape
 * for enabled and address.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to set the DMZ settings.
 */
public class SetDMZSettingsRequest extends APIRequest {
	public GetDMZSettingsResponse.dmz dmz;
	public SetDMZSettingsRequest(header requestHeader, boolean enabled, String ipaddress) {
		super(requestHeader);
		dmz = new GetDMZSettingsResponse.dmz();
		dmz.enabled = enabled;
		dmz.ipaddress = ipaddress;
	}
}
