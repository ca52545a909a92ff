/*
 * Holds integer data service values for satellite and cellular, each in its own body, and formats
 * both after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the satellite and cellular data services available for use message
 */
final public class GetDataServiceResponse extends APIObject{
    public satellite satellite;
    public cellular cellular;

    static public class satellite{
        public int dataservice;
    }

    static public class cellular{
        public int dataservice;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // The cellular part sits inside the satellite branch, so when satellite is null only
            // 'satellite: ' is printed and cellular is omitted even if set.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " + "satellite: " +
                    (satellite != null ? " dataservice: " +
                    satellite.dataservice +
                    ", cellular: " +
                    (cellular != null ? " dataservice: " + cellular.dataservice : "") : "");
        }
        return out;
    }
}
