/*
 * Carries one GetNetworkServiceProviderResponse in a public field that the constructor assigns;
 * the class holds no other state or logic.
 */
package beam.cioffiapilib.events;

import beam.cioffiapilib.api.GetNetworkServiceProviderResponse;

public class GetNetworkServiceProviderResponseEvent {
    public GetNetworkServiceProviderResponse getNetworkServiceProviderResponse;

    public GetNetworkServiceProviderResponseEvent(GetNetworkServiceProviderResponse getNetworkServiceProviderResponse){
        this.getNetworkServiceProviderResponse= getNetworkServiceProviderResponse;
    }
}
