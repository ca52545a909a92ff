/*
 * Wraps a GetMacFilterSettingsResponse in a public field set by the constructor;
 * SetMacFilterSettingsResponseEvent carries the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetMacFilterSettingsResponse;

public class GetMacFilterSettingsResponseEvent {
    public GetMacFilterSettingsResponse getMacFilterSettingsResponse;

    public GetMacFilterSettingsResponseEvent(GetMacFilterSettingsResponse getMacFilterSettingsResponse){
        this.getMacFilterSettingsResponse= getMacFilterSettingsResponse;
    }
}
