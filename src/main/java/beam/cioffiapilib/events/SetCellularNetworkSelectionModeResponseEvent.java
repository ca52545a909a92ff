/*
 * Carries one SetCellularNetworkSelectionModeResponse in a public field assigned by the
 * constructor; its type differs from the GetNetworkSelectionModeResponse that
 * SetNetworkSelectionModeResponseEvent holds.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.SetCellularNetworkSelectionModeResponse;

public class SetCellularNetworkSelectionModeResponseEvent {
    public SetCellularNetworkSelectionModeResponse setCellularNetworkSelectionModeResponse;

    public SetCellularNetworkSelectionModeResponseEvent(SetCellularNetworkSelectionModeResponse setCellularNetworkSelectionModeResponse){
        this.setCellularNetworkSelectionModeResponse= setCellularNetworkSelectionModeResponse;
    }
}
