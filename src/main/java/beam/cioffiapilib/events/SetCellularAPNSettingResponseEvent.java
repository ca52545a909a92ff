/*
 * Carries a GetAPNSettingResponse in a public field set by the constructor; the satellite APN
 * events hold the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAPNSettingResponse;

public class SetCellularAPNSettingResponseEvent {
    public GetAPNSettingResponse setAPNSettingsResponse;

    public SetCellularAPNSettingResponseEvent(GetAPNSettingResponse setAPNSettingsResponse){
        this.setAPNSettingsResponse= setAPNSettingsResponse;
    }
}
