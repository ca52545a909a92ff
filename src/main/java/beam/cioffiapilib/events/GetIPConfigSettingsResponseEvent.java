/*
 * Wraps one GetIPConfigSettingsResponse in a public field set by the constructor, so the whole
 * response travels as a single event object.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetIPConfigSettingsResponse;

public class GetIPConfigSettingsResponseEvent {
    public GetIPConfigSettingsResponse getIPConfigSettingsResponse;

    public GetIPConfigSettingsResponseEvent(GetIPConfigSettingsResponse getIPConfigSettingsResponse){
        this.getIPConfigSettingsResponse= getIPConfigSettingsResponse;
    }
}
