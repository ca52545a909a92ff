/*
 * Carries one GetSatelliteDataModeSettingResponse in a public field that the constructor assigns;
 * there are no other members besides this field and constructor.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSatelliteDataModeSettingResponse;

public class GetSatelliteDataModeSettingResponseEvent {
    public GetSatelliteDataModeSettingResponse getSatelliteDataModeSettingResponse;

    public GetSatelliteDataModeSettingResponseEvent(GetSatelliteDataModeSettingResponse getSatelliteDataModeSettingResponse){
        this.getSatelliteDataModeSettingResponse= getSatelliteDataModeSettingResponse;
    }
}
