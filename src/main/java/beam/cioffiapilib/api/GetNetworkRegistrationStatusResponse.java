/*
 * Reply describing a connection module number and a registration status with its value, both of
 * which toString prints.
 */
package beam.cioffiapilib.api;

public final class GetNetworkRegistrationStatusResponse extends APIObject {

    public static class connection {
        public int module;
    }

    public static class registration {
        public int status;
        public String value;
    }

    public connection connection;
    public registration registration;

    @Override
    public String toString(){
        String res = "";

        if (header != null) {
            // Each part is null-checked on its own, so a reply with only registration status 1 and
            // a null value still prints "connection: , registration:  mode: 1, value: null".
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> " + "connection: " + (connection == null ? "":", module: " + connection.module)
                    + ", registration: " + (registration != null ? " mode: " + registration.status + ", value: " +
                                            registration.value:"");
        }
        return res;
    }
}
