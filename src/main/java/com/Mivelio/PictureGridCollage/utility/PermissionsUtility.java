package com.Mivelio.PictureGridCollage.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtility {
    /**
     * Request code of the storage permission, handled by MainActivity.onRequestPermissionsResult.
     */
    public static final int REQUEST_STORAGE = 101;
    private static PermissionsUtility instance;

    public static PermissionsUtility getInstance() {
        if (instance == null)
            instance = new PermissionsUtility();
        return instance;
    }

    /**
     * True when storage may be written; otherwise the permission is asked for and false returned.
     */
    public boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
