package beam.cioffiapilib.api;

/**
 * JSON reply for the get apn setting message
 */
final public class GetAPNSettingResponse extends APIObject{
    public apn apn;

    public static class apn {
        public boolean auto;
        public String apn;
        public String username;
        public String password;
    }

    /**
     * Only null or "****" is ever printed for the password, so a log shows whether one is set but
     * never its text. A missing apn block leaves just "apn: ".
     */
    @Override
    public String toString() {
        String out = "";
        if(header != null){
            // the password itself is masked so it never ends up in logs
            out = "Type: " + header.type +
                    ", version: " + header.version +
                    ", result: " + header.result +
                    " -> " +
                    "apn: " + (apn != null ? " auto: " + apn.auto +
                    ", apn: " + apn.apn + ", username: " + apn.username +
                    ", password: " + (apn.password != null ? "****" : null) : "");
        }
        return out;
    }
}
