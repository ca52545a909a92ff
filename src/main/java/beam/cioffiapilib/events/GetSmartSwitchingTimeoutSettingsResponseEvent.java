/*
 * Wraps a GetSmartSwitchingTimeoutSettingsResponse in a public field set by the constructor;
 * SetSmartSwitchingTimeoutSettingResponseEvent carries the same response type under a field named
 * with "set".
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSmartSwitchingTimeoutSettingsResponse;

public class GetSmartSwitchingTimeoutSettingsResponseEvent {
    public GetSmartSwitchingTimeoutSettingsResponse getSmartSwitchingTimeoutSettingsResponse;

    public GetSmartSwitchingTimeoutSettingsResponseEvent(GetSmartSwitchingTimeoutSettingsResponse getSmartSwitchingTimeoutSettingsResponse){
        this.getSmartSwitchingTimeoutSettingsResponse= getSmartSwitchingTimeoutSettingsResponse;
    }
}
