/*
 * Wraps a GetRestrictionSettingsResponse in a public field set by the constructor;
 * RestrictionSettingChangedEvent and SetRestrictionSettingsResponseEvent carry the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetRestrictionSettingsResponse;

public class GetRestrictionSettingsResponseEvent {
    public GetRestrictionSettingsResponse getRestrictionSettingsResponse;

    public GetRestrictionSettingsResponseEvent(GetRestrictionSettingsResponse getRestrictionSettingsResponse){
        this.getRestrictionSettingsResponse= getRestrictionSettingsResponse;
    }
}
