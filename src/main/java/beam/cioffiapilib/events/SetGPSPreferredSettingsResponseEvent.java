/*
 * Carries a GetGPSPreferredSettingsResponse in a public field assigned by the constructor, with no
 * other state or methods.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetGPSPreferredSettingsResponse;

public class SetGPSPreferredSettingsResponseEvent {
    public GetGPSPreferredSettingsResponse setGPSPreferredSettingsResponse;

    public SetGPSPreferredSettingsResponseEvent(GetGPSPreferredSettingsResponse setGPSPreferredSettingsResponse){
        this.setGPSPreferredSettingsResponse= setGPSPreferredSettingsResponse;
    }
}
