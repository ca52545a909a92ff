/*
 * Wraps one timeout value in the response's smartswitch holder, so setting and reading the timeout
 * share a shape; its unit and range are not checked here.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to set the smart switching timeout.
 */
public class SetSmartSwitchingTimeoutSettingRequest extends APIRequest {
        private GetSmartSwitchingTimeoutSettingsResponse.smartswitch smartswitch;

        public SetSmartSwitchingTimeoutSettingRequest(header requestHeader, int timeout) {
                super(requestHeader);
                smartswitch = new GetSmartSwitchingTimeoutSettingsResponse.smartswitch();
                smartswitch.timeout = timeout;
        }
}
