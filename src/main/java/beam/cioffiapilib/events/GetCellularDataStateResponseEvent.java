/*
 * Wraps one GetCellularDataStateResponse as its own event type, kept in a public, non-final field.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetCellularDataStateResponse;

public class GetCellularDataStateResponseEvent {
    public GetCellularDataStateResponse getCellularDataStateResponse;

    public GetCellularDataStateResponseEvent(GetCellularDataStateResponse getCellularDataStateResponse){
        this.getCellularDataStateResponse= getCellularDataStateResponse;
    }
}
