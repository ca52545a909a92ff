/*
 * Carries a GetDataServiceResponse as its own event type; the constructor only stores it.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetDataServiceResponse;

public class GetDataServiceResponseEvent {
    public GetDataServiceResponse getDataServiceResponse;

    public GetDataServiceResponseEvent(GetDataServiceResponse getDataServiceResponse){
        this.getDataServiceResponse= getDataServiceResponse;
    }
}
