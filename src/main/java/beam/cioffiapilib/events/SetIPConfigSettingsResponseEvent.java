/*
 * Carries a GetIPConfigSettingsResponse in a public field set by the constructor, the same type
 * GetIPConfigSettingsResponseEvent holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetIPConfigSettingsResponse;

public class SetIPConfigSettingsResponseEvent {
    public GetIPConfigSettingsResponse setIPConfigSettingsResponse;

    public SetIPConfigSettingsResponseEvent(GetIPConfigSettingsResponse setIPConfigSettingsResponse){
        this.setIPConfigSettingsResponse= setIPConfigSettingsResponse;
    }
}
