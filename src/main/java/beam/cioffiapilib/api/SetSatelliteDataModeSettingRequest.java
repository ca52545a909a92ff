package beam.cioffiapilib.api;

/**
 * Request sent to set satellite data mode settings.
 */
public class SetSatelliteDataModeSettingRequest extends APIRequest {
	public broadband broadband;
	public static class broadband {
		public int mode;
	}
	
	public SetSatelliteDataModeSettingRequest(APIRequest.header requestHeader, int mode) {
		super(requestHeader);
		// Mode is wrapped in a new broadband holder, stored as given.
		broadband = new broadband();
		broadband.mode = mode;
	}
}
