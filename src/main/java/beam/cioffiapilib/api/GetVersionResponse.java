/*
 * Reply holding firmware major, minor and patch numbers, which toString prints as one version
 * string after the header.
 */
package beam.cioffiapilib.api;

public final class GetVersionResponse extends APIObject {

    public static class firmware {
        public int majorVersion;
        public int minorVersion;
        public int patchVersion;
    }

    public firmware firmware;

    @Override
    public String toString(){
        String res = "";

        if (header != null) {
            // The parts are joined with colons rather than dots, so 1, 4 and 2 print as "version:
            // 1:4:2".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "  + (firmware != null ? "version: " + firmware.majorVersion
                    + ":" + firmware.minorVersion + ":" + firmware.patchVersion : "");
        }
        return res;
    }
}
