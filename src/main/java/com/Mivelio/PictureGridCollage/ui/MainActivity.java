/*
 * Main activity that hosts the home screen and starts the collage flow. checkPermission records
 * the requested action and, once storage permission is present, opens a multi-image picker; the
 * permission result reruns it, and the saved instance state keeps the action across recreation.
 * Picked images are turned into file paths and either fed into an existing PhotoGridFrag or used
 * to open one. An edited cell returning from SubActivity is handed to that fragment through the
 * shared selectedFrame. The activity also controls the banner ad and routes back presses to the
 * grid fragment first.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;
import com.Mivelio.PictureGridCollage.utility.Constants;
import com.Mivelio.PictureGridCollage.utility.ImageUtility;
import com.Mivelio.PictureGridCollage.utility.PermissionsUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kila.apprater_dialog.lars.AppRater;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    public static final String ACTION_COLLAGE = "COLLAGE";
    /**
     * Request code for the picker; onActivityResult matches results against it.
     */
    public static int REQUEST_CODE_CHOOSE = 30;
    Bundle bundle;
    AdView adView;

    ImageUtility imageUtility;

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker or permission request may outlive the activity; its action is kept.
        if (savedInstanceState != null)
            action = savedInstanceState.getString("ACTION");
        // Registers this launch with the rating prompt builder, which is set up with a three-star
        // minimum and the support email.
        new AppRater.StarBuilder(this,getPackageName())
                .showDefault()
                .minimumNumberOfStars(3)
                .email(getString(R.string.emailSupport))
        .appLaunched();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        showAdView();
        imageUtility = ImageUtility.getInstance();
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        replaceFragment(
                HomeFrag.class.getName(),
                null,
                null
        );

    }

    /**
     * The banner is shown only while checkInternet reports a connection.
     */
    public void showAdView() {
        if (checkInternet())
            adView.setVisibility(View.VISIBLE);
        else adView.setVisibility(View.GONE);

    }

    public void showAdView(boolean b) {
        if (b)
            adView.setVisibility(View.VISIBLE);
        else adView.setVisibility(View.GONE);
    }

    /**
     * Only ACTION_COLLAGE opens the picker, which takes JPEG or PNG files, up to nine images, in
     * portrait only. When storage permission is missing nothing opens here; the grant handled in
     * onRequestPermissionsResult calls this again with the stored action.
     */
    public void checkPermission(String action) {
        this.action = action;
        if (action.equals(ACTION_COLLAGE)) {
            if (PermissionsUtility.getInstance().checkStoragePermission(this))
                Matisse.from(MainActivity.this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .theme(R.style.Matisse_Zhihu)
                        .countable(false)
                        .maxSelectable(9)
                        .selectEqualToMax(false)
                        .allowPreviewOnImageClick(false)
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ACTION", action);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both request codes are handled alike: when the first permission is granted, the
            // stored action is retried.
            case PermissionsUtility.REQUEST_STORAGE:
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkPermission(action);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            List<Uri> uris = Matisse.obtainResult(data);
            ArrayList<String> urls = new ArrayList<>();
            bundle = new Bundle();
            // Each picked Uri is turned into a path by selectedImage with a .jpg extension, in
            // pick order.
            for (Uri uri : uris) {

                urls.add(imageUtility.selectedImage(MainActivity.this,uri,".jpg"));
            }
            if (urls != null && urls.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(Constants.SELECTED_IMAGES, urls);
                PhotoGridFrag photoGridFrag = (PhotoGridFrag) getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
                // An already open grid takes the new paths in place; otherwise a collage action
                // opens the grid with the paths as its arguments.
                if (photoGridFrag != null)
                    photoGridFrag.changeImage(urls);
                else if (action.equals(ACTION_COLLAGE))
                    replaceFragment(PhotoGridFrag.class.getName(), HomeFrag.class.getName(), bundle);


            }
        } else if (resultCode == RESULT_OK && requestCode == SubActivity.PHOTO_EDIT) {
                PhotoGridFrag photoGridFrag = (PhotoGridFrag) getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
                if (photoGridFrag != null) {
                    // The edited bitmap comes back through the static selectedFrame, which is
                    // cleared once it is handed over; with no grid open it stays set.
                    photoGridFrag.changeImage(selectedFrame.bitmap);
                    selectedFrame = null;
                }
        }
    }

    @Override
    public void onBackPressed() {
        PhotoGridFrag photoGridFrag = (PhotoGridFrag) getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
        // While the grid is visible, back closes whatever the grid has open instead of leaving the
        // screen.
        if (photoGridFrag != null && photoGridFrag.isVisible())
            photoGridFrag.closeOpenView();
        else super.onBackPressed();
    }
}
