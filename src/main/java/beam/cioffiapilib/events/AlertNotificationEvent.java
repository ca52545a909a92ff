/*
 * Wraps one AlertNotification as an event; the constructor stores it as given, null included.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.AlertNotification;

public class AlertNotificationEvent {
    public AlertNotification alertNotification;

    public  AlertNotificationEvent(AlertNotification alertNotification){
        this.alertNotification= alertNotification;
    }
}
