package beam.cioffiapilib.api;

/**
 * Request sent to set the level of logging.
 */
public class SetLogLevelRequest extends APIRequest {
	public log log;
	public static class log {
		/** Logging level */
		public int level;
	}
	
	/**
	 * Level is stored as given; no range check is made here.
	 */
	public SetLogLevelRequest(header requestHeader, int level) {
		super(requestHeader);
		log = new log();
		log.level = level;
	}
}
