/*
 * Carries a GetDataServiceResponse in a public field assigned by the constructor, with no other
 * state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetDataServiceResponse;

public class SetDataServiceResponseEvent {
    public GetDataServiceResponse setDataServiceResponse;

    public SetDataServiceResponseEvent(GetDataServiceResponse setDataServiceResponse){
        this.setDataServiceResponse= setDataServiceResponse;
    }
}
