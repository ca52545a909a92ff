/*
 * Packs a filter state and MAC entries into the response's macfiltering holder, so the request
 * mirrors the settings read back; entries are kept by reference.
 */
package beam.cioffiapilib.api;

/** Request sent to set MAC filter settings */
public class SetMacFilterSettingsRequest extends APIRequest {

	private GetMacFilterSettingsResponse.macfiltering macfiltering;
	
	public SetMacFilterSettingsRequest (header requestHeader, int state, GetMacFilterSettingsResponse.entries[] entries) {
		super(requestHeader);
		macfiltering = new GetMacFilterSettingsResponse.macfiltering();
		macfiltering.state = state;
		macfiltering.entries = entries;
	}
	
}
