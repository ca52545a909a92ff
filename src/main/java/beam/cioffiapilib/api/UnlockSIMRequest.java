package beam.cioffiapilib.api;

/**Request sent to unlock the user's SIM card if it is PIN or PUK locked.
 */
public class UnlockSIMRequest extends APIRequest {
	public sim sim;
	public static class sim {
		/** SIM PIN */
		public String pin;
		/** SIM PUK */
		public String puk;
	}
	
	/**
	 * Keeps the caller's sim object itself; pin and puk go unchecked.
	 */
	public UnlockSIMRequest(header requestHeader, sim sim_) {
		super(requestHeader);
		sim = sim_;
	}
}
