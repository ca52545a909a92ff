/*
 * Carries one GetSystemTemperaturesResponse in a public field assigned by the constructor, with no
 * other state or methods.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSystemTemperaturesResponse;

public class GetSystemTemperaturesResponseEvent {
    public GetSystemTemperaturesResponse getSystemTemperaturesResponse;

    public GetSystemTemperaturesResponseEvent(GetSystemTemperaturesResponse getSystemTemperaturesResponse){
        this.getSystemTemperaturesResponse= getSystemTemperaturesResponse;
    }
}
