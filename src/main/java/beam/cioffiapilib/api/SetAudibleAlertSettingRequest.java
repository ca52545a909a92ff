/*
 * Request that sets the audible alert mode, wrapping the integer in a nested alert object held in
 * a private field.
 */
package beam.cioffiapilib.api;

public class SetAudibleAlertSettingRequest extends APIRequest {

    public static class alert {
        public int mode;
    }

    private alert alert;

    public SetAudibleAlertSettingRequest(APIRequest.header header, int mode) {
        super(header);
        alert = new alert();
        alert.mode = mode;
    }
}
