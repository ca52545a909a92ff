/*
 * Request that switches broadband data on or off, with the constructor storing the flag in a
 * nested broadband object.
 */
package beam.cioffiapilib.api;

public class SetBroadbandDataStateRequest extends APIRequest {

    public static class broadband{
        public boolean active;
    }

    public broadband broadband;

    public SetBroadbandDataStateRequest(APIRequest.header header, boolean active){
        super(header);
        broadband = new broadband();
        broadband.active = active;
    }

}
