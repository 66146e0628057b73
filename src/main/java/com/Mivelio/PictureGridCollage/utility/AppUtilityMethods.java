/*
 * Provides screen metrics and share intents for a saved image through one lazily created instance.
 * Every share builds the same ACTION_SEND intent, carrying a JPEG content URI from the app's
 * FileProvider and a read grant. The general share wraps that intent in a chooser. The
 * app-specific variants pin it to one package and show a toast when no activity resolves it.
 */
package com.Mivelio.PictureGridCollage.utility;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.Mivelio.PictureGridCollage.R;

import java.io.File;

/**
 * Screen metrics and sharing of the saved collage.
 */
public class AppUtilityMethods {
    private static AppUtilityMethods instance;

    public static AppUtilityMethods getInstance() {
        if (instance == null)
            instance = new AppUtilityMethods();
        return instance;
    }

    public DisplayMetrics getDisplayMatrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private Intent shareIntent(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The authority is the package name plus ".provider" and must match the provider declared
        // in the manifest. getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path)));
        // The receiving app can read the content URI only through this temporary grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Opens the share chooser for the saved image.
     */
    public void shareImage(Activity activity, String path, ImageView imageView) {
        activity.startActivity(Intent.createChooser(shareIntent(activity, path), activity.getString(R.string.share)));
    }

    public void shareImageOnFacebook(Activity activity, String path, ImageView imageView) {
        shareImageOnApp(activity, path, "com.facebook.katana", "Facebook");
    }

    public void shareImageOnInstagram(Activity activity, String path, ImageView imageView) {
        shareImageOnApp(activity, path, "com.instagram.android", "Instagram");
    }

    public void shareImageOnWhatsApp(Activity activity, String path, ImageView imageView) {
        shareImageOnApp(activity, path, "com.whatsapp", "WhatsApp");
    }

    /**
     * Shares straight to the app of that package; without it the user is told it is not installed.
     */
    private void shareImageOnApp(Activity activity, String path, String packageName, String appName) {
        Intent intent = shareIntent(activity, path).setPackage(packageName);
        // Without this check, startActivity would throw ActivityNotFoundException when that
        // package is missing.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
        else
            Toast.makeText(activity, activity.getString(R.string.app_not_installed, appName), Toast.LENGTH_SHORT).show();
    }
}
