/*
 * Response echoing the applied log level; toString adds the level after the header fields, or
 * returns empty text when header is null.
 */
package beam.cioffiapilib.api;

/** Representation of the 
 * response to {@link SetLogLevelRequest}
 */
public final class SetLogLevelResponse extends APIObject {
	public log log;
	
	public static class log {
		public int level;
	}
	
	public String toString() {
		if (header != null) {
			return "Type: " + header.type +
					", version: " + header.version +
					", result: " + header.result +
					" -> log: " + (log != null ?
					" level: " + log.level : "");
		}
		return "";
	}


}
