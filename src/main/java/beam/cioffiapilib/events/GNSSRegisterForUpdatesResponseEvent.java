/*
 * Wraps one GNSSRegisterForUpdatesResponse so it can be passed as its own event type; the
 * constructor only stores it.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GNSSRegisterForUpdatesResponse;

public class GNSSRegisterForUpdatesResponseEvent {
    public GNSSRegisterForUpdatesResponse gnssRegisterForUpdatesResponse;

    public GNSSRegisterForUpdatesResponseEvent(GNSSRegisterForUpdatesResponse gnssRegisterForUpdatesResponse){
        this.gnssRegisterForUpdatesResponse = gnssRegisterForUpdatesResponse;
    }
}
