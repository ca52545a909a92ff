/*
 * Carries one GetBatteryStatusResponse in a public field set by the constructor.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetBatteryStatusResponse;

public class GetBatteryStatusResponseEvent {
    public GetBatteryStatusResponse getBatteryStatusResponse;

    public GetBatteryStatusResponseEvent(GetBatteryStatusResponse getBatteryStatusResponse){
        this.getBatteryStatusResponse= getBatteryStatusResponse;
    }
}
