/*
 * Carries one GetVersionResponse in a public field set at construction.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetVersionResponse;

public class GetVersionResponseEvent {
    public GetVersionResponse getVersionResponse;

    public GetVersionResponseEvent(GetVersionResponse getVersionResponse){
        this.getVersionResponse= getVersionResponse;
    }
}
