/*
 * Builds a router IP configuration request, storing the given address and subnet mask strings
 * unchanged in the response's ipconfig holder.
 */
package beam.cioffiapilib.api;

/** Request sent to set the router configuration.
 */
public class SetIPConfigSettingsRequest extends APIRequest {
	private GetIPConfigSettingsResponse.ipconfig ipconfig;

	public SetIPConfigSettingsRequest(header requestHeader, String ipaddress_,
			String mask) {
		super(requestHeader);

		ipconfig = new GetIPConfigSettingsResponse.ipconfig();
		ipconfig.ipaddress = ipaddress_;
		ipconfig.subnetmask = mask;
	}
}
