package beam.cioffiapilib.api;

/**
 * Request sent to set roaming behaviour of the cellular 
 * network.
 */
public class SetCellularRoamingSettingRequest extends APIRequest {
	public GetCellularRoamingSettingResponse.cellular cellular;
	
	public SetCellularRoamingSettingRequest(header requestHeader, boolean roaming) {
		super(requestHeader);
		// Reuses the holder type from GetCellularRoamingSettingResponse, so request and response
		// share one shape.
		cellular = new GetCellularRoamingSettingResponse.cellular();
		cellular.roaming = roaming;
	}
}
