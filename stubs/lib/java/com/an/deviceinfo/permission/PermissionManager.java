// Stand-in for the deviceinfo library's PermissionManager: requests one runtime permission and
// reports the answer, with an optional dialog on denial.
package com.an.deviceinfo.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class PermissionManager {

    private static final int REQUEST_CODE = 1;

    private final Activity activity;
    private String permission;
    private PermissionCallback callback;
    private boolean denyDialogEnabled;
    private String denyDialogMsg;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public PermissionManager showPermissionDialog(String permission) {
        this.permission = permission;
        return this;
    }

    public PermissionManager withCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionManager withDenyDialogEnabled(boolean denyDialogEnabled) {
        this.denyDialogEnabled = denyDialogEnabled;
        return this;
    }

    public PermissionManager withDenyDialogMsg(String denyDialogMsg) {
        this.denyDialogMsg = denyDialogMsg;
        return this;
    }

    public void build() {
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /** To be called from the activity's onRequestPermissionsResult. */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(permissions, grantResults);
        } else if (denyDialogEnabled) {
            new AlertDialog.Builder(activity)
                    .setMessage(denyDialogMsg)
                    .setPositiveButton("Settings", callback::onPositiveButtonClicked)
                    .setNegativeButton("Close", callback::onNegativeButtonClicked)
                    .show();
        } else {
            callback.onPermissionDismissed(permission);
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(String[] permissions, int[] grantResults);

        void onPermissionDismissed(String permission);

        void onPositiveButtonClicked(DialogInterface dialog, int which);

        void onNegativeButtonClicked(DialogInterface dialog, int which);
    }
}
