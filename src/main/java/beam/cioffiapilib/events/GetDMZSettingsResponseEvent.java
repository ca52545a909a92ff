/*
 * Wraps one GetDMZSettingsResponse, assigned by the constructor to a public, non-final field.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetDMZSettingsResponse;

public class GetDMZSettingsResponseEvent {
    public GetDMZSettingsResponse getDMZSettingsResponse;

    public GetDMZSettingsResponseEvent(GetDMZSettingsResponse getDMZSettingsResponse){
        this.getDMZSettingsResponse= getDMZSettingsResponse;
    }
}
