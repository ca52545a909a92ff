/*
 * Wraps a GetWifiSettingsResponse in a public field set by the constructor;
 * SetWifiSettingsResponseEvent carries the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetWifiSettingsResponse;

public class GetWifiSettingsResponseEvent {
    public GetWifiSettingsResponse getWifiSettingsResponse;

    public GetWifiSettingsResponseEvent(GetWifiSettingsResponse getWifiSettingsResponse){
        this.getWifiSettingsResponse= getWifiSettingsResponse;
    }
}
