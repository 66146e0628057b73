/*
 * Crop editor for one collage cell. It loads the bitmap held in BaseActivity.selectedFrame and
 * lets the user pick a crop ratio, rotate or mirror it. On done it writes the cropped bitmap back
 * into that same shared frame and finishes its activity with RESULT_OK. The hosting activity must
 * be SubActivity, since onCreateView casts to it. Progress is shown while the crop view loads or
 * crops and is hidden from the two library callbacks, and mirroring always works from the
 * untouched source in photo, with flipState as one toggle shared by both flip buttons.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;

public class EditFrag extends Fragment {

    private static final String PROGRESS_DIALOG = "ProgressDialog";
    static final int FLIP_VERTICAL = 1;
    static final int FLIP_HORIZONTAL = 2;
    private static final int REQUEST_PICK_IMAGE = 10011;
    private static final int REQUEST_SAF_PICK_IMAGE = 10012;

    @BindView(R.id.cropImageView)
    CropImageView mCropView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.layout_root)
    RelativeLayout mRootLayout;
    /**
     * Unflipped source bitmap; every flip starts from it, so flips never stack on one another.
     */
    Bitmap photo;


    /**
     * FLIP_VERTICAL here means the next flip mirrors; FLIP_HORIZONTAL means the next flip restores
     * the source.
     */
    int flipState = FLIP_VERTICAL;

    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            dismissProgress();
        }

        @Override
        public void onError() {
            dismissProgress();
        }
    };

    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {

            dismissProgress();
            // A crop that ends after the editor was left is dropped.
            if (getActivity() == null) return;
            // The result travels through the shared static frame rather than the intent, which
            // stays empty; the receiver reads selectedFrame.bitmap when it gets RESULT_OK.
            BaseActivity.selectedFrame.bitmap = cropped;
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().supportFinishAfterTransition();
        }

        @Override
        public void onError() {
            dismissProgress();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, with its photo and flipState, survives configuration changes;
        // only its view is rebuilt.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit, null, false);
        ((BaseActivity) getActivity()).setSaveButton(false);
        ((SubActivity) getActivity()).showAdView();
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared frame's bitmap is loaded only when the crop view holds none yet.
        if (mCropView.getImageBitmap() == null) {

            photo = BaseActivity.selectedFrame.bitmap;
            mCropView.setImageBitmap(BaseActivity.selectedFrame.bitmap);
        }
    }

    //region: Crop actions


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Both pick paths show progress and load the returned image asynchronously, and
        // mLoadCallback hides the progress on success or error. The document-picker result first
        // goes through ensureUriPermission before loading.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            showProgress();
            mCropView.startLoad(result.getData(), mLoadCallback);
        } else if (requestCode == REQUEST_SAF_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            showProgress();
            mCropView.startLoad(Utils.ensureUriPermission(getActivity(), result), mLoadCallback);
        }
    }

    public void cropImage() {
        showProgress();
        // No save target is given, so the cropped bitmap arrives only through mCropCallback.
        mCropView.startCrop(null, mCropCallback, null);
    }

    // Show/Dismiss progress bar
    public void showProgress() {
        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        // Callbacks can arrive after the fragment has left its activity, so the bar is changed
        // only while the fragment is attached.
        if (getActivity() != null && progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);
    }

    //endregion

    //region: Create Uri

    public Uri createSaveUri() {
        // Points at a file named cropped in the app cache directory.
        return Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
    }

    //endregion

    @OnClick({R.id.buttonDone,
            R.id.button1_1,
            R.id.button3_4,
            R.id.button4_3,
            R.id.button9_16,
            R.id.button16_9,
            R.id.buttonFree,
            R.id.buttonCustom,
            R.id.vflip,
            R.id.hflip,
            R.id.buttonRotateLeft,
            R.id.buttonRotateRight})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDone:
                cropImage();break;
            case R.id.buttonFree:
                mCropView.setCropMode(CropImageView.CropMode.FREE); break;
            case R.id.button1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE); break;
            case R.id.button3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4); break;
            case R.id.button4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3); break;
            case R.id.button9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16); break;
            case R.id.button16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9); break;
            case R.id.buttonCustom:
                // Fixes the crop frame to a 7 by 5 width-to-height ratio.
                mCropView.setCustomRatio(7, 5); break;
            case R.id.buttonRotateLeft:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D); break;
            case R.id.buttonRotateRight:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D); break;
            case R.id.hflip:
                // Because flipState is shared, flips alternate regardless of which button is
                // pressed: tapping hflip then vflip mirrors left-right and then restores the
                // original, rather than combining both mirrors.
                if (flipState == FLIP_VERTICAL) {
                    mCropView.setImageBitmap(flip(photo, EditFrag.FLIP_HORIZONTAL, 1));
                    flipState = FLIP_HORIZONTAL;
                } else {
                    mCropView.setImageBitmap(flip(photo, EditFrag.FLIP_HORIZONTAL, 2));
                    flipState = FLIP_VERTICAL;
                }
                break;
            case R.id.vflip:
                // First tap mirrors top-bottom; second tap uses an identity scale, restoring the
                // original from photo.
                if (flipState == FLIP_VERTICAL) {
                    mCropView.setImageBitmap(flip(photo, EditFrag.FLIP_VERTICAL, 1));
                    flipState = FLIP_HORIZONTAL;
                } else {
                    mCropView.setImageBitmap(flip(photo, EditFrag.FLIP_VERTICAL, 2));

                    flipState = FLIP_VERTICAL;
                }

        }
    }


    /**
     * Returns a new bitmap of src mirrored along the axis given by type when check is 1, or with
     * an identity scale for any other check; an unknown type returns null. For a 200 by 100 source
     * with FLIP_VERTICAL and check 1, the matrix scales y by -1 and the result is again 200 by
     * 100, upside down. Filtering is on for the transform.
     */
    public static Bitmap flip(Bitmap src, int type, int check) {
        Matrix matrix = new Matrix();
        if (type == FLIP_VERTICAL) {

            if (check == 1) {
                matrix.preScale(1.0f, -1.0f);
            } else  matrix.preScale(1.0f, 1.0f);

        } else if (type == FLIP_HORIZONTAL) {
            if (check == 1) {
                matrix.preScale(-1.0f, 1.0f);
            } else  matrix.preScale(1.0f, 1.0f);
        } else return null;
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Same as the done button: it starts the crop.
     */
    public void onDoneClick() {
        cropImage();
    }


}
