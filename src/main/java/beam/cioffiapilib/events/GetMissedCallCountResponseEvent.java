/*
 * Carries one GetMissedCallCountResponse in a public field set by the constructor; the class adds
 * no behaviour.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetMissedCallCountResponse;

public class GetMissedCallCountResponseEvent {
    public GetMissedCallCountResponse getMissedCallCountResponse;

    public GetMissedCallCountResponseEvent(GetMissedCallCountResponse getMissedCallCountResponse){
        this.getMissedCallCountResponse= getMissedCallCountResponse;
    }
}
