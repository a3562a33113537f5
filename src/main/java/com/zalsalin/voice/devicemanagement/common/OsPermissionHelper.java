/*
 * Checks this process's permissions through Context.checkPermission, either RECORD_AUDIO alone or
 * every permission that the app's manifest requests, read from its own PackageInfo.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class OsPermissionHelper {

    private final Context mContext;

    public OsPermissionHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Whether RECORD_AUDIO is granted.
     */
    public boolean hasRecordPermission() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The permissions the manifest requests that are not granted; empty when all are.
     */
    public String[] hasAllDeclaredPermissions() {
        PackageInfo info;
        try {
            // Looks up the app's own package; NameNotFoundException is rethrown unchecked as
            // IllegalStateException, so the method declares no checked exception.
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<String> missing = new ArrayList<>();
        // requestedPermissions is null when the manifest requests none.
        if (null != info.requestedPermissions) {
            for (String permission : info.requestedPermissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
        }
        // Example: a manifest requesting RECORD_AUDIO and CAMERA, with only CAMERA granted, yields
        // a one-element array holding RECORD_AUDIO.
        return missing.toArray(new String[0]);
    }

    private boolean isGranted(String permission) {
        // Checks against the running process's pid and uid, so the answer is for this app itself.
        return PackageManager.PERMISSION_GRANTED == mContext.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
