/*
 * Abstract base whose subclasses carry a public header of type, version and result ints.
 */
package beam.cioffiapilib.api;

public abstract class APIObject {

    public header header;

    public static class header {
        public int type;
        public int version;
        public int result;
    }
}
