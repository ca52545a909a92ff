package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAPNSettingResponse;

/**
 * the event  that is passed upon receiving an incoming APN Response notification Message
 */
public class GetCellularAPNSettingResponseEvent {
    public GetAPNSettingResponse getAPNSettingResponse;

    /**
     * The payload type is GetAPNSettingResponse, without the Cellular prefix the event name has.
     */
    public GetCellularAPNSettingResponseEvent(GetAPNSettingResponse getAPNSettingResponse){
        this.getAPNSettingResponse= getAPNSettingResponse;
    }
}
