/*
 * Checks and requests Android runtime permissions for one activity. Each has* method reports
 * whether a permission is granted, and below Android 6.0, where permissions are fixed at install
 * time, it always reports true. The two request methods either ask the system or open the
 * permission settings screen. The system reports its answer to the activity with request code 97
 * for storage or 98 for camera. A stored boolean preference per permission tells a first request
 * apart from later ones.
 */
package etop.com.sample.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import etop.com.sample.helper.PermissionSettings;

public class PermissionChecker {

    Activity activity;
    PermissionSettings permissionSettings = new PermissionSettings();

    /**
     * Read once at construction; every has* method compares it with Build.VERSION_CODES.M.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    public PermissionChecker(Activity currentActivity) {
        activity = currentActivity;
    }


    public boolean hasReceiveSmsPermission() {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public boolean hasReadContactsPermission() {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public boolean hasRecordAudioPermission() {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public boolean hasWriteStoragePermission() {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public boolean hasCameraPermission() {
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after the
     * user has chosen not to be asked again. The FIRSTTIME preference, true by default, separates
     * these two cases. The first time the rationale check is false, the permission is requested
     * and the flag is cleared; every later time, settings are opened instead.
     */
    public void requestStoragePermission() {
        boolean isFirstTime = Utils.getBooleanPref(activity, "FIRSTTIME_READ_WRITE_PERMISSION", true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    97);
        } else if (isFirstTime) {
            // The flag is cleared before requesting, so even if the dialog is dismissed, the next
            // call without a rationale goes to settings.
            Utils.putBooleanPref(activity, "FIRSTTIME_READ_WRITE_PERMISSION", false);

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    97);
        } else {
            permissionSettings.openPermissionSettings(activity);
        }
    }

    /**
     * Follows the same flow as requestStoragePermission, with its own FIRSTTIME_CAMERA_PERMISSION
     * flag and request code 98.
     */
    public void requestCameraPermission() {
        boolean isFirstTime = Utils.getBooleanPref(activity, "FIRSTTIME_CAMERA_PERMISSION", true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    98);
        } else if (isFirstTime) {
            Utils.putBooleanPref(activity, "FIRSTTIME_CAMERA_PERMISSION", false);

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    98);
        } else {
            permissionSettings.openPermissionSettings(activity);
        }
    }
}
