package beam.cioffiapilib.api;

/**
 * Request sent to set the mode of the satellite network.
 */
public class SetSatelliteServiceModeRequest extends APIRequest {
	public service service;
	
	public static class service {
		/** New service mode */
		public int mode;
	}
	
	public SetSatelliteServiceModeRequest(APIRequest.header requestHeader, int mode_) {
		super(requestHeader);
		// Always creates a new service holder; the mode is stored as given.
		service = new service();
		service.mode = mode_;
	}
}
