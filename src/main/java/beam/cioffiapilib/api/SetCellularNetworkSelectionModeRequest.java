package beam.cioffiapilib.api;

/** Request sent to set the network selection mode and network name. */
public class SetCellularNetworkSelectionModeRequest extends APIRequest {
	public cellularnetworks  cellularnetworks;
	public static class cellularnetworks {
		/** Network selection mode */
		public int mode;
		/** Network name */
		public String name;
	}

	/**
	 * Always creates a new cellularnetworks holder; mode and name are stored as given, without
	 * checks.
	 */
	public SetCellularNetworkSelectionModeRequest(header requestHeader, int mode_, String name_) {
		super(requestHeader);
		cellularnetworks = new cellularnetworks();
		cellularnetworks.mode = mode_;
		cellularnetworks.name = name_;
	}
}
