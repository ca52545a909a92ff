/*
 * Carries one GetQOSSettingsResponse in a public field set by the constructor;
 * SetQOSSettingsResponseEvent uses the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetQOSSettingsResponse;

public class GetQOSSettingsResponseEvent {
    public GetQOSSettingsResponse getQOSSettingsResponse;

    public GetQOSSettingsResponseEvent(GetQOSSettingsResponse getQOSSettingsResponse){
        this.getQOSSettingsResponse= getQOSSettingsResponse;
    }
}
