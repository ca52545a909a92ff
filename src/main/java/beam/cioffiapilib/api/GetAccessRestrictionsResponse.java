/*
 * Holds restriction flags for admin, SMS, data and call, each in its own small body, and formats
 * them with defaults for missing bodies.
 */
package beam.cioffiapilib.api;

/**
 * JSON reply for the get access restrictions message
 */
final public class GetAccessRestrictionsResponse extends APIObject {
    public admin admin;
    public sms sms;
    public data data;
    public call call;

    public static class admin {
        /**
         * Defaults to true, unlike the other three flags, so a newly built admin body reads as
         * restricted.
         */
        public boolean restricted = true;
    }
    public static class call {
        public boolean restricted;
    }
    public static class data {
        public boolean restricted;
    }
    public static class sms {
        public boolean restricted;
    }

    @Override
    public String toString() {
        String out = "";
        if (header != null) {
            // Missing admin, data or call bodies print as true and a missing sms body as false;
            // with all four null the tail reads 'admin: true, sms: false, data: true, call: true'.
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "admin: " + (admin == null || admin.restricted) +
                    ", sms: " + (sms != null && sms.restricted) +
                    ", data: " + (data == null || data.restricted) +
                    ", call: " + (call == null || call.restricted);
        }

        return out;
    }
}
