/*
 * Carries a GetAudibleAlertSettingResponse, not a type named after network loss, in a public field
 * that the constructor assigns.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAudibleAlertSettingResponse;

public class GetNetworkLostAlertSettingResponseEvent {
    public GetAudibleAlertSettingResponse getAudibleAlertSettingResponse;

    public GetNetworkLostAlertSettingResponseEvent(GetAudibleAlertSettingResponse getAudibleAlertSettingResponse){
        this.getAudibleAlertSettingResponse= getAudibleAlertSettingResponse;
    }
}
