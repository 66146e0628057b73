/*
 * Hosts one fragment, picked by the launching intent's action string and given the intent extras,
 * and shows a banner ad only while the device is online. Images picked in Matisse and photos
 * returned from editing are passed to the PhotoGridFrag registered under its class name. The
 * action string is kept in tag so the menu can later be set up for the edit screen. Back presses
 * go first to the grid fragment, so it can close an open view before the activity finishes.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;
import com.Mivelio.PictureGridCollage.utility.Constants;
import com.Mivelio.PictureGridCollage.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

public class SubActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    Bundle bundle;
    ImageUtility imageUtility;
    AdView adView;
    /**
     * Intent action from onCreate; it is both the fragment key passed to replaceFragment and the
     * value that onPrepareOptionsMenu compares with EditFrag's class name.
     */
    private String tag;

    /**
     * Request code matched in onActivityResult; when it comes back OK, the grid fragment gets the
     * bitmap held in selectedFrame.
     */
    public static final int PHOTO_EDIT = 101;
    public static final int ADD_TEXT = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        // The ad is requested whether or not the device is online, but it is only shown if
        // checkInternet passes at creation time.
        showAdView();
        imageUtility = ImageUtility.getInstance();
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));

        // The action must be the fully qualified fragment class name for the EditFrag menu check
        // below to match.
        tag = getIntent().getAction();
        Bundle bundle = getIntent().getExtras();
        replaceFragment(tag, null, bundle);
    }

    /**
     * Visibility reflects connectivity only at the moment of the call; callers must call again
     * after connectivity changes.
     */
    public void showAdView() {
        if (checkInternet()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public void showAdView(boolean show) {
        if (show) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the edit screen shows the done item and hides home; other fragments keep the base
        // class menu state. Returning true keeps the menu displayed.
        if (EditFrag.class.getName().equals(tag)) {
            showMenuDone(true);
            showMenuHome(false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked Uri is turned into a file path by imageUtility with a ".jpg" suffix. Picking
        // three images gives three paths in the same order, and these replace the grid's images.
        if (resultCode == RESULT_OK && requestCode == MainActivity.REQUEST_CODE_CHOOSE) {
            List<Uri> mSelectedImage = Matisse.obtainResult(data);
            ArrayList<String> imagePath = new ArrayList<>();
            bundle = new Bundle();
            for (Uri select : mSelectedImage) {
                String path = imageUtility.selectedImage(this, select, ".jpg");
                imagePath.add(path);
            }
            // An empty selection gives an empty list, and that skips the fragment update.
            if (imagePath != null && imagePath.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(Constants.SELECTED_IMAGES, imagePath);
                // If no fragment is registered under this tag, the picked paths are dropped.
                PhotoGridFrag photoGridFrag = (PhotoGridFrag) getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
                if (photoGridFrag != null) {
                    photoGridFrag.changeImage(imagePath);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == PHOTO_EDIT) {
            // selectedFrame comes from the base class. It is cleared only after its bitmap has
            // been handed to a grid fragment that was found.
            PhotoGridFrag photoGridFrag = (PhotoGridFrag) getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
            if (photoGridFrag != null) {
                photoGridFrag.changeImage(selectedFrame.bitmap);
                selectedFrame = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        PhotoGridFrag photoGridFrag = (PhotoGridFrag) getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
        // A grid fragment that is attached but not visible does not take the back press.
        if (photoGridFrag != null && photoGridFrag.isVisible()) {
            photoGridFrag.closeOpenView();
        } else {
            super.onBackPressed();
        }
    }
}
