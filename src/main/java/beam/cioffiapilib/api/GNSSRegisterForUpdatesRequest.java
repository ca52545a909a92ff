/*
 * Builds a GNSS update registration request, wrapping the register flag in a new gnss body.
 */
package beam.cioffiapilib.api;

/**
 * JSON request for gnss register updates feature
 */
public class GNSSRegisterForUpdatesRequest extends APIRequest{

    public static class gnss {
        /**
         * Package-private, so only code in this package reads or sets it directly.
         */
        boolean register;
    }

    public gnss gnss;

    public GNSSRegisterForUpdatesRequest(header data, boolean register) {
        super(data);

        gnss = new gnss();
        gnss.register = register;
    }
}
