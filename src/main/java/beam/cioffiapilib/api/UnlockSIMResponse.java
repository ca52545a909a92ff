package beam.cioffiapilib.api;

/** Representation of the response to {@link UnlockSIMRequest} */
public final class UnlockSIMResponse extends APIObject {
	/**
	 * Carries only the header; returns empty text when that is null.
	 */
	public String toString() {
		if (header != null) {
			return "Type: " + header.type +
					", version: " + header.version +
					", result: " + header.result;
		}
		return "";
	}
}
