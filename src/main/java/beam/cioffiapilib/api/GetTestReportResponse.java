/*
 * Reply holding a test report of ten integer results named after hardware parts, such as battery
 * and PCB sensors, the modems, the wifi interface and the charger.
 */
package beam.cioffiapilib.api;

public final class GetTestReportResponse extends APIObject {

    public static class testresult{
        public int batteryPresence;
        public int batteryTempSensors;
        public int pcbTempSensors;
        public int radommeTempSensors;
        public int GNSSFeed;
        public int satelliteModem;
        public int cellularModem;
        public int wifiInterface;
        public int chargerFault;
        public int satelliteTemperature;

    }

    public testresult testresult;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // Of the ten results, only batteryPresence is written to the text; a null testresult
            // leaves the line ending at " -> ".
            res  =  "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> " + (testresult !=null ? testresult.batteryPresence: "");

        }

        return res;
    }
}
