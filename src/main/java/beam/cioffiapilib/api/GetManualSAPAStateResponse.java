/*
 * Reply holding one sapa active flag, which toString prints after the header fields.
 */
package beam.cioffiapilib.api;

public class GetManualSAPAStateResponse extends APIObject {

    public sapa sapa;

    public static class sapa{
        public boolean active;
    }

    @Override
    public String toString(){

        String retStr = "";

        // A null header yields an empty string even when sapa is set.
        if (header != null) {
            retStr = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> sapa: "  + (sapa != null ? "active: " + sapa.active:"");
        }
        return retStr;
    }
}
