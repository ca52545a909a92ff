/*
 * Reply naming the satellite and cellular service providers, which toString prints as two
 * comma-separated values after the header.
 */
package beam.cioffiapilib.api;

public final class GetNetworkServiceProviderResponse extends APIObject {

    public static class satellite{
        public String provider;
    }

    public static class cellular{
        public String provider;
    }

    public satellite satellite;
    public cellular cellular;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // Providers appear without labels, and a missing side is left empty, so a cellular
            // provider "X" alone gives " -> , X"; a null provider string prints as "null".
            res  =  "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "
                    + (satellite != null ? satellite.provider : "")
                    + ", " + (cellular != null ? cellular.provider:"");
        }


        return res;
    }
}
