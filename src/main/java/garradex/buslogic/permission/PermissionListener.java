package garradex.buslogic.permission;

/**
 * Callback told one permission name per granted or denied outcome.
 */
public interface PermissionListener {
    void permissionGranted(String permission);
    void permissionDenied(String permission);
}
