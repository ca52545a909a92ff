package beam.cioffiapilib.events;

import beam.cioffiapilib.api.ClearMissedCallCountResponse;

/**
 * the event that is passed upon receiving the clear missed call count response
 */
public class ClearMissedCallCountResponseEvent {
    public ClearMissedCallCountResponse clearMissedCallCountResponse;

    /**
     * Stores the response reference as given, without checking for null.
     */
    public ClearMissedCallCountResponseEvent(ClearMissedCallCountResponse clearMissedCallCountResponse) {
        this.clearMissedCallCountResponse = clearMissedCallCountResponse;
    }
}
