/*
 * Holds the reply's broadband active flag; toString joins header type, version, result and that
 * flag, or returns empty text when header is null.
 */
package beam.cioffiapilib.api;

public class SetBroadbandDataStateResponse extends APIObject {
	public broadband broadband;
	public static class broadband {
		public boolean active;
	}

	public String toString() {
		if (header != null) {
			return "Type: " + header.type +
					", version: " + header.version +
					", result: " + header.result +
					" -> broadband: " + (broadband != null ?
					"active: " + broadband.active : "");
		}
		return "";
	}

}
