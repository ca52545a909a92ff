/*
 * Carries a GetDMZSettingsResponse in a public field assigned by the constructor, with no other
 * state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetDMZSettingsResponse;

public class SetDMZSettingsResponseEvent {
    public GetDMZSettingsResponse setDMZSettingsResponse;

    public SetDMZSettingsResponseEvent(GetDMZSettingsResponse setDMZSettingsResponse){
        this.setDMZSettingsResponse= setDMZSettingsResponse;
    }
}
