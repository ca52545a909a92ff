/*
 * Reply holding uplink and downlink speeds for broadband, which toString prints in that order
 * after the header.
 */
package beam.cioffiapilib.api;

public class GetSatelliteStreamingIPSpeedSettingResponse extends APIObject {

    public static class broadband{
        public int uplinkspeed;
        public int downlinkspeed;
    }

    public broadband broadband;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // The speeds appear unlabeled with uplink first, so 256 up and 512 down gives " ->
            // broadband: 256, 512".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    +" -> broadband: " + (broadband != null ? broadband.uplinkspeed + ", " + broadband.downlinkspeed:"");

        }
        return res;
    }
}
