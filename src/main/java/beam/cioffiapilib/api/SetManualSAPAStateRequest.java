/*
 * Builds a request whose sapa object carries one active flag, created in the constructor so it is
 * set once construction returns.
 */
package beam.cioffiapilib.api;

/**
 * Request sent to set the SAPA mode.
 */
public class SetManualSAPAStateRequest extends APIRequest {
        public sapa sapa;
        public static class sapa {
                public boolean active;
        }

        public SetManualSAPAStateRequest(header requestHeader,boolean active) {
                super(requestHeader);
                sapa=new sapa();
                sapa.active=active;
        }
}
