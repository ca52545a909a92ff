package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetHardwareInfoResponse;

/**
 * the event that is passed upon receiving an incoming Hardware Info Response notification Message
 */
public class GetHardwareInfoResponseEvent {
    public GetHardwareInfoResponse getHardwareInfoResponse;

    /**
     * Stores the hardware info response reference directly; nothing is copied or null-checked.
     */
    public GetHardwareInfoResponseEvent(GetHardwareInfoResponse getHardwareInfoResponse){
        this.getHardwareInfoResponse=getHardwareInfoResponse;
    }


}
