/*
 * Carries a GetWifiSettingsResponse in a public field set by the constructor, the same type
 * GetWifiSettingsResponseEvent holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetWifiSettingsResponse;

public class SetWifiSettingsResponseEvent {
    public GetWifiSettingsResponse setWifiSettingsResponse;

    public SetWifiSettingsResponseEvent(GetWifiSettingsResponse setWifiSettingsResponse){
        this.setWifiSettingsResponse= setWifiSettingsResponse;
    }
}
