/*
 * Carries a GetAPNSettingResponse in a public field set by the constructor; both APN set events
 * hold the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAPNSettingResponse;

public class GetSatelliteAPNSettingResponseEvent {
    public GetAPNSettingResponse getAPNSettingResponse;

    public GetSatelliteAPNSettingResponseEvent(GetAPNSettingResponse getAPNSettingResponse){
        this.getAPNSettingResponse= getAPNSettingResponse;
    }
}
