/*
 * Carries a GetNetworkSelectionModeResponse in a public field set by the constructor, the same
 * type and field name as GetNetworkSelectionModeResponseEvent.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetNetworkSelectionModeResponse;

public class SetNetworkSelectionModeResponseEvent {
    public GetNetworkSelectionModeResponse getNetworkSelectionModeResponse;

    public SetNetworkSelectionModeResponseEvent(GetNetworkSelectionModeResponse getNetworkSelectionModeResponse){
        this.getNetworkSelectionModeResponse= getNetworkSelectionModeResponse;
    }
}
