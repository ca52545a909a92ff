/*
 * Carries a GetEmergencyNumberSettingResponse in a public field set by the constructor; the class
 * name says "Network" where the type says "Number".
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetEmergencyNumberSettingResponse;

public class SetEmergencyNetworkSettingResponseEvent {
    public GetEmergencyNumberSettingResponse setEmergencyNumberSettingResponse;

    public SetEmergencyNetworkSettingResponseEvent(GetEmergencyNumberSettingResponse setEmergencyNumberSettingResponse){
        this.setEmergencyNumberSettingResponse= setEmergencyNumberSettingResponse;
    }
}
