/*
 * Carries a GetQOSSettingsResponse in a public field assigned by the constructor, the same type
 * the get event holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetQOSSettingsResponse;

public class SetQOSSettingsResponseEvent {
    public GetQOSSettingsResponse setQOSSettingsResponse;

    public SetQOSSettingsResponseEvent(GetQOSSettingsResponse setQOSSettingsResponse){
        this.setQOSSettingsResponse= setQOSSettingsResponse;
    }
}
