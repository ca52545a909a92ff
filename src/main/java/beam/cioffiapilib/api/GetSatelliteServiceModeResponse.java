/*
 * Reply holding the satellite service mode as an integer, which toString shows after the header
 * fields.
 */
package beam.cioffiapilib.api;

public final class GetSatelliteServiceModeResponse extends APIObject {

    public static class service{
        public int mode;
    }

    public service service;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // The conditional mixes an int and a String, so the int is boxed; a null service
            // prints "service mode: " with nothing after it.
            res  =  "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> service mode: " + ( service!=null? service.mode:"");
        }

        return res;
    }
}
