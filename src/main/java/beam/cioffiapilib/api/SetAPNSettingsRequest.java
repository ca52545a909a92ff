/*
 * Request that writes APN settings, reusing the apn type from the matching get reply and filling
 * in its auto flag, name, username and password.
 */
package beam.cioffiapilib.api;

public class SetAPNSettingsRequest extends APIRequest {

   public GetAPNSettingResponse.apn apn;

   public SetAPNSettingsRequest(APIRequest.header header, boolean auto, String apnName, String username, String password) {
       super(header);
       apn = new GetAPNSettingResponse.apn();
       apn.auto = auto;
       apn.apn = apnName;
       apn.username = username;
       apn.password = password;
   }
}
