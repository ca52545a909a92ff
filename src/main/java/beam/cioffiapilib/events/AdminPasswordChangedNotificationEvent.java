/*
 * Wraps one AdminPasswordChangedNotification as its own event type; the public field is non-final
 * and stored without a null check.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.AdminPasswordChangedNotification;

public class AdminPasswordChangedNotificationEvent {
    public AdminPasswordChangedNotification adminPasswordChangedNotification;

    public AdminPasswordChangedNotificationEvent(AdminPasswordChangedNotification adminPasswordChangedNotification){
        this.adminPasswordChangedNotification= adminPasswordChangedNotification;
    }
}
