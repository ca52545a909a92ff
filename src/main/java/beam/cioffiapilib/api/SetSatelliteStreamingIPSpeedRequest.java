package beam.cioffiapilib.api;

/**
 * Request sent to set the speed of the satellite 
 * streaming IP.
 */
public class SetSatelliteStreamingIPSpeedRequest extends APIRequest {
	public broadband broadband;
	/**
	 * Keeps the caller's broadband object by reference; both speeds are passed unchecked.
	 */
	public SetSatelliteStreamingIPSpeedRequest(header requestHeader, broadband broadband_) {
		super(requestHeader);
		broadband = broadband_;
	}

	public static class broadband {
		public int downlinkspeed;
		public int uplinkspeed;
	}
}
