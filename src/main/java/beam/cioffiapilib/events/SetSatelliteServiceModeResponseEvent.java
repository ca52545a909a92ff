/*
 * Carries a GetSatelliteServiceModeResponse in a public field set by the constructor, the same
 * type GetSatelliteServiceModeResponseEvent holds under another field name.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSatelliteServiceModeResponse;

public class SetSatelliteServiceModeResponseEvent {
    public GetSatelliteServiceModeResponse setSatelliteServiceModeResponse;

    public SetSatelliteServiceModeResponseEvent(GetSatelliteServiceModeResponse setSatelliteServiceModeResponse){
        this.setSatelliteServiceModeResponse= setSatelliteServiceModeResponse;
    }
}
