/*
 * Carries a GetSatelliteStreamingIPSpeedSettingResponse in a public field set by the constructor;
 * the field name matches the one in GetSatelliteStreamingIPSpeedResponseEvent, whose class name
 * drops "Setting".
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSatelliteStreamingIPSpeedSettingResponse;

public class SetSatelliteStreamingIPSpeedSettingResponseEvent {
    public GetSatelliteStreamingIPSpeedSettingResponse getSatelliteStreamingIPSpeedSettingResponse;

    public SetSatelliteStreamingIPSpeedSettingResponseEvent(GetSatelliteStreamingIPSpeedSettingResponse getSatelliteStreamingIPSpeedSettingResponse){
        this.getSatelliteStreamingIPSpeedSettingResponse= getSatelliteStreamingIPSpeedSettingResponse;
    }
}
