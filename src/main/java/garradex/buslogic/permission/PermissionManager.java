/*
 * Wraps the Permiso library as a single shared PermissionManager that implements
 * IPermissionManager. setActivity hands the activity to Permiso. The activity's permission-result
 * callback has to be forwarded to onRequestPermissionResult, which passes it to Permiso before
 * doing its own contacts check. requestPermission sends every permission in a
 * PermissionMultiRequest as one batch. When Permiso reports back, each registered
 * PermissionListener hears granted or denied for each permission. Any granted contacts permission
 * is also announced on the default EventBus as a ContactPermissionEvent.
 */
package garradex.buslogic.permission;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.greysonparrelli.permiso.Permiso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.ContactPermissionEvent;
import garradex.buslogic.log.LogManager;

public class PermissionManager implements IPermissionManager {

    private static final String TAG = PermissionManager.class.getSimpleName();

    /**
     * Listeners are called in the order they were added, and duplicates are kept, so a listener
     * added twice is told twice.
     */
    private final ArrayList<PermissionListener> permissionListeners = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches Holder, and JVM class
     * initialisation makes that happen exactly once.
     */
    private static class Holder {
        static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addPermissionListener(PermissionListener listener) {
        permissionListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice is still
     * registered once afterwards.
     */
    public void removePermissionListener(PermissionListener listener) {
        permissionListeners.remove(listener);
    }

    public void setActivity(Activity activity) {
        Permiso.getInstance().setActivity(activity);
    }

    /**
     * Permiso receives the result first. Each position whose permission is READ_CONTACTS or
     * WRITE_CONTACTS and whose result is granted then posts ContactPermissionEvent(true), so
     * granting both in one result posts two events. Denials post nothing. grantResults is read at
     * the same index as permissions, so it must be at least as long.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);

        if (permissions.length > 0) {
            for (int x = 0; x < permissions.length; x++) {
                if ((permissions[x].equals(Manifest.permission.READ_CONTACTS) || permissions[x].equals(Manifest.permission.WRITE_CONTACTS)) && (grantResults[x] == PERMISSION_GRANTED)) {
                    // Post an ContactPermissionEvent
                    EventBus.getDefault().post(new ContactPermissionEvent(true));
                }
            }

        }
    }

    /**
     * A null context gives false without asking the system; otherwise the check runs against the
     * application context.
     */
    public boolean hasPermission(Context context, String permission) {
        if (context == null)
            return false;

        int permissionCheck = ContextCompat.checkSelfPermission(context.getApplicationContext(), permission);

        return (permissionCheck == PERMISSION_GRANTED);
    }

    /**
     * The loop walks the original requests, not the result set, so each requested permission
     * produces one granted or denied call on every listener registered when Permiso answers.
     */
    public void requestPermission(final PermissionMultiRequest requests) {
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {

                LogManager.getInstance().log(Log.DEBUG, TAG, "Permission Result Obtained: " + resultSet.toString());
                for (PermissionRequest request : requests.getRequests()) {
                    if (resultSet.isPermissionGranted(request.getPermission())) {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "Permission Granted: " + resultSet.toString());
                        LogManager.getInstance().log(Log.DEBUG, TAG, "permissionListeners: " + permissionListeners.size());

                        // Notify every listener that the permission was granted
                        for (int x = 0; x < permissionListeners.size(); x++) {
                            LogManager.getInstance().log(Log.DEBUG, TAG, "granting to listener[" + x + "]");

                            permissionListeners.get(x).permissionGranted(request.getPermission());
                        }
                    } else {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "Contact Permission Denied: " + resultSet.toString());
                        LogManager.getInstance().log(Log.DEBUG, TAG, "permissionListeners: " + permissionListeners.size());

                        // Notify every listener that the permission was denied
                        for (int x = 0; x < permissionListeners.size(); x++) {
                            LogManager.getInstance().log(Log.DEBUG, TAG, "denying listener[" + x + "]");

                            permissionListeners.get(x).permissionDenied(request.getPermission());
                        }
                    }
                }
            }

            // All rationales are shown in one dialog under the batch title. If showing it throws
            // IllegalStateException, the callback is still told the rationale was provided, so the
            // request goes ahead without a dialog.
            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Rationale's requested: permissions length: " + permissions.length);

                try {
                    Permiso.getInstance().showRationaleInDialog(requests.getPermissionRationaleTitle(), requests.getPermissionRationales(), null, callback);
                } catch (IllegalStateException ex) {
                    // Something went wrong from here, so continue anyway
                    callback.onRationaleProvided();
                }
            }
        }, requests.getPermissionsAsStringArray());
    }
}
