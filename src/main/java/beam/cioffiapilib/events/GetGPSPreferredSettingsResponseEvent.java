/*
 * Wraps one GetGPSPreferredSettingsResponse as its own event type; the constructor assigns it to a
 * public, non-final field unchecked.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetGPSPreferredSettingsResponse;

public class GetGPSPreferredSettingsResponseEvent {
    public GetGPSPreferredSettingsResponse getGPSPreferredSettingsResponse;

    public GetGPSPreferredSettingsResponseEvent(GetGPSPreferredSettingsResponse getGPSPreferredSettingsResponse){
        this.getGPSPreferredSettingsResponse = getGPSPreferredSettingsResponse;
    }
}
