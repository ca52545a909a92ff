/*
 * Reply with no payload beyond the header; its text lists type, version and result, or is empty
 * when the header is null.
 */
package beam.cioffiapilib.api;

public final class ModifySIMPINResponse extends APIObject {

    @Override
    public String toString() {

        String res = "";

        if (header != null) {
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result;
        }

        return res;
    }
}
