/*
 * Checks a set of runtime permissions for an activity and, on Android M and later, asks the system
 * for any that are missing, using the stored request code. The system delivers the user's answer
 * later to the activity's onRequestPermissionsResult, matched by that code. The boolean returned
 * here therefore reflects only the state at the moment of the check, not the outcome of the
 * request.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequester {
    private boolean permissionsGranted;
    private Activity activity;
    private int requestCode;

    public PermissionRequester(Activity activity, int requestCode) {
        this.permissionsGranted = false;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public boolean checkAndRequestPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsGranted = hasPermissions(activity, permissions);
            if (!permissionsGranted) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            permissionsGranted = true; // Pre-m permissions always granted
        }

        return permissionsGranted;
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
