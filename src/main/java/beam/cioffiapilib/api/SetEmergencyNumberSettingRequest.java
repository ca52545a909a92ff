package beam.cioffiapilib.api;

/** Request sent to set the value of emergency number of the network. 
 */
public class SetEmergencyNumberSettingRequest extends APIRequest {
	public network network;
	public static class network {
		/** Emergency Number of the network */
		public String emergencyNumber;
	}
	
	/**
	 * Always wraps the number in a new network holder; the number is stored unchecked.
	 */
	public SetEmergencyNumberSettingRequest(header requestHeader, String emergencyNumber) {
		super(requestHeader);
		network=new network();
		network.emergencyNumber=emergencyNumber;
	}
}
