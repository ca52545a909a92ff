/*
 * Bundles several PermissionRequest entries under one dialog title. It flattens them into the two
 * forms PermissionManager uses: an array of permission names to request, and one joined rationale
 * string for the dialog.
 */
package garradex.buslogic.permission;

public class PermissionMultiRequest {

    private PermissionRequest[] requests;
    private String permissionRationaleTitle;

    /**
     * A null title leaves the field null; the varargs array is stored as given.
     */
    public PermissionMultiRequest(String permissionRationaleTitle, PermissionRequest... requests) {
        // Only take the title when one was passed in
        if (permissionRationaleTitle != null) {
            this.permissionRationaleTitle = permissionRationaleTitle;
        }

        this.requests = requests;
    }

    public PermissionRequest[] getRequests() {
        return requests;
    }

    public void setRequests(PermissionRequest[] requests) {
        this.requests = requests;
    }

    /**
     * Never returns null: a null or empty request array yields a zero-length array; otherwise
     * names keep request order, e.g. two requests give {first name, second name}.
     */
    public String[] getPermissionsAsStringArray() {
        String[] permissions = new String[0];
        if (requests != null && requests.length > 0) {
            permissions = new String[requests.length];

            int x = 0;
            for (PermissionRequest request : requests) {
                permissions[x++] = request.getPermission();
            }
        }

        return permissions;
    }

    /**
     * Joins rationales with the system line separator, falling back to "\n", with none before the
     * first: rationales A and B give "A\nB" on Unix-like systems. Returns null, not an empty
     * string, when there are no requests.
     */
    public String getPermissionRationales() {
        if (requests != null && requests.length > 0) {
            String permissionRationalesString = "";

            for (PermissionRequest request : requests) {
                permissionRationalesString +=
                        (permissionRationalesString.length() == 0 ? request.getPermissionRationale() :
                                (System.getProperty("line.separator", "\n")  + request.getPermissionRationale()));
            }

            return permissionRationalesString;
        }

        return null;
    }

    public String getPermissionRationaleTitle() {
        return permissionRationaleTitle;
    }

    public void setPermissionRationaleTitle(String permissionRationaleTitle) {
        this.permissionRationaleTitle = permissionRationaleTitle;
    }
}
