/*
 * Builds a QoS request holding the enabled flag and a port range from fromPort to toPort; the
 * range is neither ordered nor checked.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to enable/disable QOS settings.
 */
public class SetQOSSettingsRequest extends APIRequest {
	public GetQOSSettingsResponse.qos qos;
	
	public SetQOSSettingsRequest(header requestHeader,boolean enabled, int fromPort, int toPort) {
		super(requestHeader);
		qos = new GetQOSSettingsResponse.qos();
		qos.enabled = enabled;
		qos.fromPort = fromPort;
		qos.toPort = toPort;
	}

}
