/*
 * Reply carrying a missed call count wrapped in a nested object, which toString prints with the
 * header fields.
 */
package beam.cioffiapilib.api;

public class GetMissedCallCountResponse extends APIObject {

    public static class missedcalls{
        public int value;
    }

    public GetMissedCallCountResponse.missedcalls missedcalls;

    @Override
    public String toString(){
        String res = "";

        // Without a header the string is empty; with a header but no count, it ends in " -> ".
        if (header != null) {
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "  + (missedcalls != null ? "value: " + missedcalls.value: "");
        }
        return res;
    }
}
