/*
 * Stand-in for com.insigmainc.permissionutil.CheckPermission, the runtime-permission helper
 * library, written from its callers: it asks Android for the runtime permissions and answers
 * through CPCallback.
 */
package com.insigmainc.permissionutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {

    /** Kept apart from the request codes of the callers and of GetLocationUtils. */
    private static final int PERMISSIONS_REQUESTCODE = 7101;

    private final Activity activity;
    private final String[] permissions;
    private final CPCallback callback;

    /**
     * @param permissions the permissions to ask for; null asks for every dangerous (runtime)
     *                    permission the manifest requests
     */
    public CheckPermission(Activity activity, String[] permissions, CPCallback callback) {
        this.activity = activity;
        this.permissions = permissions != null ? permissions : getManifestRuntimePermissions();
        this.callback = callback;
    }

    /** Calls isGranted at once when nothing is missing, else asks Android for what is. */
    public void IsPermissionsGranted() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.isGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), PERMISSIONS_REQUESTCODE);
        }
    }

    /** An empty answer (the request was interrupted) counts as a refusal. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUESTCODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.isGranted();
        } else {
            callback.onStopApp();
        }
    }

    /** This stand-in starts no activity, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String[] getManifestRuntimePermissions() {
        List<String> runtime = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            runtime.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A permission nothing on the device defines cannot be granted; skip it.
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return runtime.toArray(new String[runtime.size()]);
    }
}
