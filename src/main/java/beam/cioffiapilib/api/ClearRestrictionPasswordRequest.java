package beam.cioffiapilib.api;

/**
 * JSON request for the clear with password feature
 */
public class ClearRestrictionPasswordRequest extends APIRequest{
    public String[] clear;

    /**
     * Keeps the caller's array itself, not a copy; null or empty is stored as given.
     */
    public ClearRestrictionPasswordRequest(header data, String[] clear) {
        super(data);
        this.clear = clear;
    }
}
