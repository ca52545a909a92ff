package beam.cioffiapilib.api;

/**
 * The APIRequest module is the base type from which all other containers requests will extend.
 */
public class APIRequest {
    public header header;

    /**
     * Keeps the caller's header object itself, so later changes to it show in this request.
     */
    public APIRequest(header data) {
        header = data;
    }

    public static class header {
        public int type;
        public int version;

        public header(int type, int version){
            this.type = type;
            this.version = version;
        }
    }
}
