/*
 * Sends the preferred and secondary GNSS selections by filling the response's gnss holder; both
 * int codes pass through unchecked.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to set the GPS preferred/Secondary mode
 */
public class SetGPSPreferredSettingsRequest extends APIRequest {
	public GetGPSPreferredSettingsResponse.gnss gnss;
	public SetGPSPreferredSettingsRequest(header requestHeader, int preferred_, int secondary_) {
		super(requestHeader);
		gnss = new GetGPSPreferredSettingsResponse.gnss();
		gnss.preferred = preferred_;
		gnss.secondary = secondary_;
	}
}
