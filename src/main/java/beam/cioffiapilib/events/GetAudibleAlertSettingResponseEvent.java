package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAudibleAlertSettingResponse;

/**
 * the event that is passed upon receiving an incoming Audible Alert Setting Response notification Message
 */
public class GetAudibleAlertSettingResponseEvent {
    public GetAudibleAlertSettingResponse getAudibleAlertSettingResponse;

    /**
     * Stores the response reference directly; nothing is copied or checked for null.
     */
    public GetAudibleAlertSettingResponseEvent (GetAudibleAlertSettingResponse getAudibleAlertSettingResponse){
        this.getAudibleAlertSettingResponse=getAudibleAlertSettingResponse;
    }
}
