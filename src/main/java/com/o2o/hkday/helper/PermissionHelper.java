/*
 * Checks and requests the camera, read-storage and write-storage runtime permissions for an
 * Activity, with one check method and one request method per permission. Below Android 6.0 (API
 * 23, M) these permissions are granted at install time, so each check returns true and each
 * request does nothing. From M upward, each check compares checkSelfPermission with
 * PERMISSION_GRANTED, and each request calls requestPermissions with the caller's request code,
 * whose answer arrives later in that Activity's onRequestPermissionsResult.
 */
package com.o2o.hkday.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

public class PermissionHelper {

    @CheckResult
    public  static  boolean hasCameraPermission(@NonNull Activity activity){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Callers usually test the matching has-method first; the request code is passed back in the
     * result callback so the Activity can tell which prompt was answered.
     */
    public  static  void requestCameraPermission(Activity activity, int requestCode){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA},requestCode);
        }
    }

    @CheckResult
    public static boolean hasReadExternalStoragePermission(@NonNull Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestReadExternalStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }


    @CheckResult
    public static boolean hasWriteExternalStoragePermission(@NonNull Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestWriteExternalStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }
}
