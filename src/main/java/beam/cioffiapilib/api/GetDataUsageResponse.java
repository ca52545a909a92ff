/*
 * Holds satellite and cellular data counters and satellite streaming time as long values, and
 * prints a subset of them after the header.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get data usage message
 */
final public class GetDataUsageResponse extends APIObject{
    public data_usage data_usage;

    public static class data_usage {
        public long satellite_standard_data_rx;
        public long satellite_standard_data_tx;
        public long satellite_streaming_time;
        public long cellular_data_rx;
        public long cellular_data_tx;
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "data_usage: " +
                    (data_usage != null ? " satellite standard data: " + data_usage.satellite_standard_data_tx
                            + ", satellite streaming time: " + data_usage.satellite_streaming_time
                            + ", cellular data: " + data_usage.cellular_data_tx : "");
        }
        return out;
    }
}
