/*
 * Carries one GetSignalStrengthResponse in a public field assigned by the constructor; the class
 * adds no behaviour.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetSignalStrengthResponse;

public class GetSignalStrengthResponseEvent {
    public GetSignalStrengthResponse getSignalStrengthResponse;

    public GetSignalStrengthResponseEvent(GetSignalStrengthResponse getSignalStrengthResponse){
        this.getSignalStrengthResponse= getSignalStrengthResponse;
    }
}
