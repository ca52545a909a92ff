package garradex.cioffi;

import android.Manifest;
import android.content.Context;

import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.permission.PermissionMultiRequest;
import garradex.buslogic.permission.PermissionRequest;

/**
 * Proxy class for permission handling.
 * 
 *
 */
public class Permissions {

    /**
     * Request the permission to access the contacts.
     * 
     * @param context The Activity context
     */
    public static void requestContactPermission(final Context context) {
        // create a new request
        PermissionRequest permissionRequest = new PermissionRequest(Manifest.permission.READ_CONTACTS,
                context.getString(R.string.contacts_accessrequest_contactpermissionrationale));
        // A single permission is still wrapped in a multi-request, so every path goes through the
        // same PermissionManager call under the shared rationale title. The context must be
        // non-null for getString.
        PermissionMultiRequest request = new PermissionMultiRequest(context
                .getString(R.string.permissions_rationale_title), permissionRequest);
        // perform the requst
        PermissionManager.getInstance().requestPermission(request);
    }

    /**
     * Request the permission to use the microphone.
     * 
     * @param context The Activity context
     */
    public static void requestMicrophonePermission(final Context context) {
        // create a new request
        PermissionRequest permissionRequest = new PermissionRequest(Manifest.permission.RECORD_AUDIO,
                context.getString(R.string.call_accecssrequest_microphonepermissionrationale));
        // This follows the same single-in-multi pattern as the contacts request, with its own
        // rationale text.
        PermissionMultiRequest request = new PermissionMultiRequest(context
                .getString(R.string.permissions_rationale_title), permissionRequest);
        // perform the requst
        PermissionManager.getInstance().requestPermission(request);
    }

    /**
     * Request all permission single requests.
     * 
     * @param context The Activity context
     */
    public static void requestAllPermissions(final Context context) {
        // Each permission keeps its own rationale string, and both are sent in one multi-request
        // under one title. Microphone is passed before contacts.
        PermissionRequest contactRequest = new PermissionRequest(Manifest.permission.READ_CONTACTS,
                context.getString(R.string.contacts_accessrequest_contactpermissionrationale));
        PermissionRequest microphoneRequest = new PermissionRequest(Manifest.permission.RECORD_AUDIO,
                context.getString(R.string.call_accecssrequest_microphonepermissionrationale));
        // create a new request
        PermissionMultiRequest request = new PermissionMultiRequest(context
                .getString(R.string.permissions_rationale_title), microphoneRequest, contactRequest);
        // perform the requst
        PermissionManager.getInstance().requestPermission(request);
    }

    /**
     * Request the permission to use the file ressource.
     * 
     * @param context The Activity context
     */
    public static void requestFilePermission(final Context context) {
        // create a new request
        PermissionRequest permissionRequest = new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getString(R.string.file_accessrequest_filepermissionrationale));
        // This follows the same pattern for the storage permission, which has its own rationale
        // text.
        PermissionMultiRequest request = new PermissionMultiRequest(context
                .getString(R.string.permissions_rationale_title), permissionRequest);
        // perform the requst
        PermissionManager.getInstance().requestPermission(request);
    }
}
