/*
 * Carries one SetBroadbandDataStateResponse in a public field assigned by the constructor, with no
 * other state or methods.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.SetBroadbandDataStateResponse;

public class SetBroadbandDataStateResponseEvent {
    public SetBroadbandDataStateResponse setBroadbandDataStateResponse;

    public SetBroadbandDataStateResponseEvent(SetBroadbandDataStateResponse setBroadbandDataStateResponse){
        this.setBroadbandDataStateResponse= setBroadbandDataStateResponse;
    }
}
