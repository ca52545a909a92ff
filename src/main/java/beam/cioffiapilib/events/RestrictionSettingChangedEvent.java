/*
 * Carries a GetRestrictionSettingsResponse in a public field set by the constructor, the same type
 * the restriction get and set events hold.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetRestrictionSettingsResponse;

public class RestrictionSettingChangedEvent {
    public GetRestrictionSettingsResponse getRestrictionSettingsResponse;

    public RestrictionSettingChangedEvent(GetRestrictionSettingsResponse getRestrictionSettingsResponse){
        this.getRestrictionSettingsResponse= getRestrictionSettingsResponse;
    }
}
