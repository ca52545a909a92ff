/*
 * Carries a GetAudibleAlertSettingResponse in a public field set by the constructor; the
 * network-lost alert events hold this type too.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAudibleAlertSettingResponse;

public class SetAudibleAlertSettingResponseEvent {
    public GetAudibleAlertSettingResponse setAudibleAlertSettingResponse;

    public SetAudibleAlertSettingResponseEvent(GetAudibleAlertSettingResponse setAudibleAlertSettingResponse){
        this.setAudibleAlertSettingResponse= setAudibleAlertSettingResponse;
    }
}
