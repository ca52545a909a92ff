/*
 * Sets the network mode by building the network-selection response's network holder with the mode,
 * then assigning it to the public field.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to set the network mode.
 */
public class SetNetworkModeRequest extends APIRequest {
	public GetNetworkSelectionModeResponse.network network;
	
	public SetNetworkModeRequest(header requestHeader, int mode) {
		super(requestHeader);
		GetNetworkSelectionModeResponse.network n = new GetNetworkSelectionModeResponse.network();
		n.mode = mode;
		network = n;
	}
}
