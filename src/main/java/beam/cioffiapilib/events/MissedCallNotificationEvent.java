/*
 * Carries one MissedCallNotification object in a public field that the constructor assigns, with
 * no other state.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.MissedCallNotification;

public class MissedCallNotificationEvent {
    public MissedCallNotification missedCallNotification;

    public MissedCallNotificationEvent(MissedCallNotification missedCallNotification){
        this.missedCallNotification= missedCallNotification;
    }
}
