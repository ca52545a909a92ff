/*
 * Reply describing a SIM through three integer values, present, status and enableStatus, each
 * wrapped in its own nested object.
 */
package beam.cioffiapilib.api;

public final class GetSIMStatusResponse extends APIObject {

    public static class present{
        public int value;
    }

    public static class status{
        public int value;
    }

    public static class enableStatus{
        public int value;
    }


    /**
     * Groups the three wrappers; any of them may be null independently of the others.
     */
    public static class sim{
        public present present;
        public status status;
        public enableStatus enableStatus;
    }



    public sim sim;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

            // Nulls are guarded at two levels: a null sim leaves "sim: " empty, while a null inner
            // wrapper blanks only its own value, as in " present: 1, status: , enableStatus: 0".
            res  =  "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> "
                    + "sim: "
                    + (sim !=null ? " present: " + (sim.present == null?"":sim.present.value)
                    + ", status: " + (sim.status == null?"":sim.status.value)
                    + ", enableStatus: " + (sim.enableStatus  == null?"":sim.enableStatus.value):"");
        }

        return res;
    }
}
