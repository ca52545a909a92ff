/*
 * Reports an int result per restriction category, matching the four fields of the unlock request.
 */
package beam.cioffiapilib.api;

/** Representation of the response to {@link
 * UnlockRestrictionRequest}.
 */
public final class UnlockRestrictionResponse extends APIObject {
	public result admin;
	public result data;
	public result call;
	public result sms;	
	public static class result {
		public int result;
	}

	/**
	 * Appends a category only when its object is non-null, so a reply with just admin ends with
	 * "-> admin: " and its code; without a header the text is empty.
	 */
	public String toString() {
		if (header != null) {
			return "Type: " + header.type +
					", version: " + header.version +
					", result: " + header.result +
					"->" +
			(admin == null ? "" : " admin: " + admin.result) +
			(data == null ? "" : " data: " + data.result) +
			(call == null ? "" : " call: " + call.result) +
			(sms == null ? "" : " sms: " + sms.result);
		}
		else return "";
	}
}
