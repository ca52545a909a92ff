/*
 * Wraps a GetNetworkSelectionModeResponse in a public field set by the constructor;
 * SetNetworkSelectionModeResponseEvent carries the same type.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetNetworkSelectionModeResponse;

public class GetNetworkSelectionModeResponseEvent {
    public GetNetworkSelectionModeResponse getNetworkSelectionModeResponse;

    public GetNetworkSelectionModeResponseEvent(GetNetworkSelectionModeResponse getNetworkSelectionModeResponse){
        this.getNetworkSelectionModeResponse= getNetworkSelectionModeResponse;
    }
}
