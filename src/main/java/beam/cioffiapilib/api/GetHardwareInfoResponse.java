/*
 * Holds device serial, SIM, firmware, boot and hardware revision text, sensor temperature
 * readings, and modem type, IMEI, public IP and transceiver software version, but prints only the
 * serial number.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get hardware info message
 */
final public class GetHardwareInfoResponse extends APIObject{
    public device device;
    public modem modem;

    static public class device{
        public String serialNumber;
        public String simICCIDNumber;
        public String firmwareRevision;
        public String ubootRevision;
        public String hardwareRevisionNumber;
        public temperature temperature;

        /**
         * Each temperature is a string, with no numeric parsing here.
         */
        static public class temperature{
            public String pcbSensorA;
            public String pcbSensorB;
            public String antennaSensorA;
            public String antennaSensorB;
            public String battery;
        }
    }

    static public class modem{
        public int type;
        public String imei;
        public String publicip;
        public transceiver transceiver;

        static public class transceiver{
            public String softwareVersion;
        }
    }

    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // The device part prints under the label 'admin: ' followed by ', serialNumber: '; the
            // modem body is never printed.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "admin: " + (device != null ? ", serialNumber: " + device.serialNumber : "");
        }
        return out;
    }
}
