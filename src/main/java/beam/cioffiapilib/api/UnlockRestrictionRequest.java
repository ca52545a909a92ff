/*
 * Bundles one password per restriction category (admin, data, call and SMS), each in a shared
 * restriction holder supplied by the caller.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to unlock restrictions.
 */
public class UnlockRestrictionRequest extends APIRequest {
	public restriction admin;
	public restriction data;
	public restriction call;
	public restriction sms;
	/**
	 * A null argument leaves that category's field null; all four references are kept exactly as
	 * passed in.
	 */
	public UnlockRestrictionRequest(APIRequest.header requestHeader, UnlockRestrictionRequest.restriction admin_, UnlockRestrictionRequest.restriction data_, UnlockRestrictionRequest.restriction call_, UnlockRestrictionRequest.restriction sms_) {
		super(requestHeader);
		admin = admin_;
		data = data_;
		call = call_;
		sms = sms_;
	}

	public static class restriction {
		public String password;
	}

}
