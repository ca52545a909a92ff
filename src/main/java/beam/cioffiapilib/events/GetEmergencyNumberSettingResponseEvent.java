/*
 * Wraps one GetEmergencyNumberSettingResponse as an event; the public field is set by the
 * constructor and may be reassigned later.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetEmergencyNumberSettingResponse;

public class GetEmergencyNumberSettingResponseEvent {
    public GetEmergencyNumberSettingResponse getEmergencyNumberSettingResponse;

    public GetEmergencyNumberSettingResponseEvent(GetEmergencyNumberSettingResponse getEmergencyNumberSettingResponse){
        this.getEmergencyNumberSettingResponse= getEmergencyNumberSettingResponse;
    }
}
