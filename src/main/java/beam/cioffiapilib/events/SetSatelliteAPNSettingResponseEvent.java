/*
 * Carries a GetAPNSettingResponse in a public field set by the constructor;
 * SetCellularAPNSettingResponseEvent is shaped identically.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAPNSettingResponse;

public class SetSatelliteAPNSettingResponseEvent {
    public GetAPNSettingResponse setAPNSettingsResponse;

    public SetSatelliteAPNSettingResponseEvent(GetAPNSettingResponse setAPNSettingsResponse){
        this.setAPNSettingsResponse= setAPNSettingsResponse;
    }
}
