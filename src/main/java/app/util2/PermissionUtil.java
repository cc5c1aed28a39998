/*
 * Runtime permission checks for location, camera and storage. Each check returns whether the
 * permission is granted right now. When it is not granted, the caller's flags decide what happens
 * next: a long toast, a dialog that leads to the app's settings page, or, for location only, a
 * direct system request with code 10001. A request's outcome arrives later in the activity's
 * onRequestPermissionsResult, so the returned boolean never reflects the user's answer. Callers
 * should pass an Activity, because the request path casts the context and the dialogs need a
 * window.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.StringResIds;

public class PermissionUtil {
    /**
     * isToast takes priority over isDialog. When both are false nothing is shown, and the check
     * stays silent.
     */
    private static void showPermissionTip(Context context, boolean isToast, boolean isDialog, int resId) {
        if (isToast) {
            DialogUtil.showLongToast(context, resId);
        } else if (isDialog) {
            DialogUtil.createConfirmDialog(
                    context,
                    context.getString(StringResIds.requirePermissionTitle),
                    context.getString(resId),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The positive button opens this app's details page in system
                                // settings. FLAG_ACTIVITY_NEW_TASK allows that launch even from a
                                // non-activity context.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            // The dialog closes after either button.
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * All flags are false, so this only reports the state and shows nothing.
     */
    public static boolean checkLocationPermission(Context context) {
        //context必須是Activity
        return checkLocationPermissionWithDialog(context, false, false, false);
    }

    /**
     * Reached through checkCameraPermissionWithDialog, which always asks for the settings dialog.
     */
    private static boolean checkCameraPermission(Context context, boolean isToast, boolean isDialog) {
        //context必須是Activity
        boolean bOk = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!bOk) {
            showPermissionTip(context, isToast, isDialog, StringResIds.requirePermissionCAMERA);
        }
        return bOk;
    }

    private static boolean checkLocationPermissionWithDialog(Context context, boolean isToast, boolean isDialog, boolean autoRequire) {
        //context必須是Activity
        boolean bOk = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!bOk) {
            // When autoRequire is set, the system prompt replaces the tip, so isToast and isDialog
            // are ignored.
            if (autoRequire) {
                // The cast throws unless the context is an Activity. This call still returns
                // false; the grant is reported later under request code 10001.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10001);
            } else {
                showPermissionTip(context, isToast, isDialog, StringResIds.requirePermissionACCESS_FINE_LOCATION);
            }
        }
        return bOk;
    }

    /**
     * Shows a long toast when location is not granted.
     */
    public static boolean checkLocationPermissionWithToast(Context context) {
        //context必須是Activity
        return checkLocationPermissionWithDialog(context, true, false, false);
    }

    /**
     * Reached through checkStoragePermissionWithDialog, which always asks for the settings dialog.
     */
    private static boolean checkStoragePermission(Context context, boolean isToast, boolean isDialog) {
        //context必須是Activity
        boolean bOk = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!bOk) {
            showPermissionTip(context, isToast, isDialog, StringResIds.requirePermissionWRITE_EXTERNAL_STORAGE);
        }
        return bOk;
    }

    /**
     * autoRequire is true, so a missing permission triggers the system prompt instead of the
     * settings dialog.
     */
    public static boolean requestLocationPermission(Context context) {
        //context必須是Activity
        return checkLocationPermissionWithDialog(context, false, true, true);
    }

    public static boolean checkCameraPermissionWithDialog(Context context) {
        //context必須是Activity
        return checkCameraPermission(context, false, true);
    }

    /**
     * Checks write access only; see hasStoragePermissions for a read-and-write check.
     */
    public static boolean checkStoragePermissionWithDialog(Context context) {
        //context必須是Activity
        return checkStoragePermission(context, false, true);
    }

    /**
     * Needs both read and write storage to be granted; it shows no UI.
     */
    public static boolean hasStoragePermissions(Context context){
        boolean writeStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return writeStorage && readStorage;
    }

    public static void requestPermissions(Activity context, String[] permissions){
        // Request code 10000 differs from the location code 10001, so the result callback can tell
        // the two apart.
        ActivityCompat.requestPermissions(context, permissions, 10000);
    }

}
