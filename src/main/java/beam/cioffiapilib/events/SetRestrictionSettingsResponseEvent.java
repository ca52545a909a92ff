/*
 * Carries a GetRestrictionSettingsResponse in a public field set by the constructor, with the same
 * type and field name as GetRestrictionSettingsResponseEvent.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetRestrictionSettingsResponse;

public class SetRestrictionSettingsResponseEvent {
    public GetRestrictionSettingsResponse getRestrictionSettingsResponse;

    public SetRestrictionSettingsResponseEvent(GetRestrictionSettingsResponse getRestrictionSettingsResponse){
        this.getRestrictionSettingsResponse= getRestrictionSettingsResponse;
    }
}
