/*
 * Holds a GetAccessRestrictionsResponse in a public, non-final field set by the constructor
 * without checks.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetAccessRestrictionsResponse;

public class GetAccessRestrictionsResponseEvent {
    public GetAccessRestrictionsResponse getAccessRestrictionsResponse;

    public GetAccessRestrictionsResponseEvent(GetAccessRestrictionsResponse getAccessRestrictionsResponse){
        this.getAccessRestrictionsResponse= getAccessRestrictionsResponse;
    }
}
