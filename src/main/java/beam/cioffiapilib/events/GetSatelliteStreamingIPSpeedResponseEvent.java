/*
 * Carries a GetSatelliteStreamingIPSpeedSettingResponse in a public field set by the constructor;
 * SetSatelliteStreamingIPSpeedSettingResponseEvent holds the same type under the same field name.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSatelliteStreamingIPSpeedSettingResponse;

public class GetSatelliteStreamingIPSpeedResponseEvent {
    public GetSatelliteStreamingIPSpeedSettingResponse getSatelliteStreamingIPSpeedSettingResponse;

    public GetSatelliteStreamingIPSpeedResponseEvent(GetSatelliteStreamingIPSpeedSettingResponse getSatelliteStreamingIPSpeedSettingResponse){
        this.getSatelliteStreamingIPSpeedSettingResponse= getSatelliteStreamingIPSpeedSettingResponse;
    }
}
