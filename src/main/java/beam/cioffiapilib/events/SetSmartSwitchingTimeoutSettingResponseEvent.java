/*
 * Carries a GetSmartSwitchingTimeoutSettingsResponse in a public field set by the constructor; the
 * class name says "Setting" where the field type says "Settings".
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSmartSwitchingTimeoutSettingsResponse;

public class SetSmartSwitchingTimeoutSettingResponseEvent {
    public GetSmartSwitchingTimeoutSettingsResponse setSmartSwitchingTimeoutSettingsResponse;

    public SetSmartSwitchingTimeoutSettingResponseEvent(GetSmartSwitchingTimeoutSettingsResponse setSmartSwitchingTimeoutSettingsResponse){
        this.setSmartSwitchingTimeoutSettingsResponse= setSmartSwitchingTimeoutSettingsResponse;
    }
}
