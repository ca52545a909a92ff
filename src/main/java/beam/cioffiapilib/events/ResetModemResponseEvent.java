/*
 * Carries one ResetModemResponse in a public field set at construction.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.ResetModemResponse;

public class ResetModemResponseEvent {
    public ResetModemResponse resetModemResponse;

    public ResetModemResponseEvent(ResetModemResponse resetModemResponse){
        this.resetModemResponse= resetModemResponse;
    }
}
