/*
 * Builds a Wi-Fi settings request holding the SSID, channel and authentication flag, with a
 * password only for secured networks.
 */
package beam.cioffiapilib.api;

public class SetWifiSettingsRequest extends APIRequest {
	public wifi wifi;

	public SetWifiSettingsRequest(header requestHeader, String ssid,
			int channel, boolean auth, String pass) {

		super(requestHeader);
		wifi = new wifi();
		wifi.ssid = ssid;
		wifi.channel = channel;
		wifi.auth = auth;
		// The password is stored only when auth is true; otherwise it stays null even if pass was
		// given.
		if (auth) {
			wifi.password = pass;
		}
	}
	
	public static class wifi {
		public String ssid;
		public int channel;
		public boolean auth;
		// Only set when auth is on
		public String password;
	}
}
