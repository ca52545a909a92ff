/*
 * Mutable pair of a permission name and its rationale text. PermissionMultiRequest sends the name
 * to the system and folds the rationale into a shared dialog message.
 */
package garradex.buslogic.permission;

public class PermissionRequest {

    private String permission;
    private String permissionRationale;

    public PermissionRequest(String permission, String permissionRationale) {
        this.permission = permission;
        this.permissionRationale = permissionRationale;
    }

    public String getPermissionRationale() {
        return permissionRationale;
    }

    public void setPermissionRationale(String permissionRationale) {
        this.permissionRationale = permissionRationale;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
