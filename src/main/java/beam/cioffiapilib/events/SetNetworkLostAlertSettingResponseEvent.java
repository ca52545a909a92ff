/*
 * Carries a GetAudibleAlertSettingResponse in a public field set by the constructor, matching the
 * type and field name of SetAudibleAlertSettingResponseEvent.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAudibleAlertSettingResponse;

public class SetNetworkLostAlertSettingResponseEvent {
    public GetAudibleAlertSettingResponse setAudibleAlertSettingResponse;

    public SetNetworkLostAlertSettingResponseEvent(GetAudibleAlertSettingResponse setAudibleAlertSettingResponse){
        this.setAudibleAlertSettingResponse= setAudibleAlertSettingResponse;
    }
}
