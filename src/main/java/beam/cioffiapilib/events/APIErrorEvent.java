/*
 * Pairs an error code with an API type; the constructor takes errorCode first.
 */
package beam.cioffiapilib.events;

public class APIErrorEvent {
    public int apiType;
    public int errorCode;

    public APIErrorEvent(int errorCode, int apiType) {
        this.errorCode = errorCode;
        this.apiType = apiType;

    }
}
