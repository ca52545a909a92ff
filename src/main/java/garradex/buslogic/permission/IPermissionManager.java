/*
 * Contract for a permission helper: binding an activity, forwarding request results, checking one
 * permission, sending batched requests and registering result listeners.
 */
package garradex.buslogic.permission;

import android.app.Activity;
import android.content.Context;

public interface IPermissionManager {
    void setActivity(Activity activity);
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    boolean hasPermission(Context context, String permission);
    void requestPermission(PermissionMultiRequest prequests);
    void addPermissionListener(PermissionListener listener);
}
