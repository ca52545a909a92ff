/*
 * Wraps one GetCellularNetworkSelectionModeResponse as an event; the constructor stores the
 * reference without copying or checking it, so null passes through.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetCellularNetworkSelectionModeResponse;

public class GetCellularNetworkSelectionModeResponseEvent {
    public GetCellularNetworkSelectionModeResponse getCellularNetworkSelectionModeResponse;

    public GetCellularNetworkSelectionModeResponseEvent(GetCellularNetworkSelectionModeResponse getCellularNetworkSelectionModeResponse){
        this.getCellularNetworkSelectionModeResponse= getCellularNetworkSelectionModeResponse;
    }
}
