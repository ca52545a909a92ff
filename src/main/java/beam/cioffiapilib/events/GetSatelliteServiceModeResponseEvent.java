/*
 * Wraps a GetSatelliteServiceModeResponse in a public field set by the constructor;
 * SetSatelliteServiceModeResponseEvent carries the same type under another field name.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSatelliteServiceModeResponse;

public class GetSatelliteServiceModeResponseEvent {
    public GetSatelliteServiceModeResponse getSatelliteServiceModeResponse;

    public GetSatelliteServiceModeResponseEvent(GetSatelliteServiceModeResponse getSatelliteServiceModeResponse){
        this.getSatelliteServiceModeResponse= getSatelliteServiceModeResponse;
    }
}
