/*
 * Carries admin, call and SMS restriction settings, each an enabled flag with a password, built by
 * the caller and stored as given.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to set restriction settings.
 */
public class SetRestrictionSettingsRequest extends APIRequest {
	public admin admin;
	public call call;
	public sms sms;
	
	public static class sms {
		public boolean enabled;
		public String password;
	}
	
	public static class call {
		public boolean enabled;
		public String password;
	}
	
	public static class admin {
		public boolean enabled;
		public String password;
	}
	
	/**
	 * Any argument may be null, which leaves that category unset; the constructor keeps the
	 * references without copying or checking them.
	 */
	public SetRestrictionSettingsRequest(header requestHeader, SetRestrictionSettingsRequest.admin admin_, SetRestrictionSettingsRequest.call call_, SetRestrictionSettingsRequest.sms sms_) {
		super(requestHeader);
		admin = admin_;
		call = call_;
		sms = sms_;
	}

}
