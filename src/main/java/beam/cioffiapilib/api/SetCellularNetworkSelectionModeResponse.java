/*
 * Response to the selection-mode request, carrying the applied mode and network name, which
 * toString appends after the header fields.
 */
package beam.cioffiapilib.api;

/**
 * 
 * Response to
 * {@link SetCellularNetworkSelectionModeRequest}
 * 
 */
public class SetCellularNetworkSelectionModeResponse extends APIObject {
	public cellularnetwork cellularnetwork;

	public static class cellularnetwork {
		/** Network selection mode */
		public int mode;
		/** Network name */
		public String name;
	}

	/**
	 * Returns an empty string without a header; a null cellularnetwork leaves the text ending
	 * right after its label.
	 */
	public String toString() {
		if (header != null) {
			return "Type: " + header.type +
			", version: " + header.version +
			", result: " + header.result +
			" -> cellularnetworks: " + (cellularnetwork != null ?
					"mode: " + cellularnetwork.mode + ", name: " + cellularnetwork.name : "");
		} else return "";
	}
}
