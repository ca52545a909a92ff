/*
 * Carries a GetMacFilterSettingsResponse in a public field set by the constructor, the same type
 * GetMacFilterSettingsResponseEvent holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetMacFilterSettingsResponse;

public class SetMacFilterSettingsResponseEvent {
    public GetMacFilterSettingsResponse setMacFilterSettingsResponse;

    public SetMacFilterSettingsResponseEvent(GetMacFilterSettingsResponse setMacFilterSettingsResponse){
        this.setMacFilterSettingsResponse= setMacFilterSettingsResponse;
    }
}
