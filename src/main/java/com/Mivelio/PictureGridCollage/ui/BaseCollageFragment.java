/*
 * Base fragment for the collage screens. It reads the chosen image paths from its arguments and
 * sets up a horizontal strip of layout choices and a five-column color grid. Layout choices flow
 * from setLayoutDefList into a LayoutDefAdapter, whose taps call back into setLayoutDef, a hook
 * that does nothing here. onDoneClick captures frameLayout as a bitmap, saves it and swaps in
 * DoneFragment with the saved path, and onDestroy frees the bitmaps held by
 * oldSelectedLayoutDefinition.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.adapter.LayoutDefAdapter;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;
import com.Mivelio.PictureGridCollage.model.LayoutDefinition;
import com.Mivelio.PictureGridCollage.utility.AppUtilityMethods;
import com.Mivelio.PictureGridCollage.utility.Constants;
import com.Mivelio.PictureGridCollage.utility.ICallBack;
import com.Mivelio.PictureGridCollage.utility.ImageUtility;

import java.util.ArrayList;

public class BaseCollageFragment extends Fragment {
    /*
    Action for editing image for collage.
     */
    public static final String ACTION_EDIT = "ACTION_EDIT";

    protected AppUtilityMethods appUtilityMethods;
    protected ImageUtility imageUtility;
    public boolean checkresult = false;
    @Nullable
    @BindView(R.id.frame)
    protected FrameLayout frameLayout;

    @Nullable
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    @BindView(R.id.rvFrames)
    protected RecyclerView rvFrames;

    @BindView(R.id.layoutlayout)
    protected LinearLayout layoutlayout;

    @BindView(R.id.colors)
    RecyclerView colors;
    protected FrameLayout frameLayoutChild;
    protected DisplayMetrics metrics;
    protected ArrayList<String> imagesPaths;
    public LayoutDefinition selectedDefinitionInAdapter;
    /**
     * Layout whose items destroyBitmaps frees and whose size onDoneClick reapplies to frameLayout
     * after the capture.
     */
    protected LayoutDefinition oldSelectedLayoutDefinition;
    private LayoutDefAdapter defAdapter;
    private TextView selectedTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without SELECTED_IMAGES imagesPaths stays null and subclasses
        // must handle that.
        if (getArguments() != null && getArguments().containsKey(Constants.SELECTED_IMAGES)) {
            imagesPaths = getArguments().getStringArrayList(Constants.SELECTED_IMAGES);
        }
        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).showMenuDone(false);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyBitmaps();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onViewCreated(view, savedInstanceState);
        metrics = appUtilityMethods.getDisplayMatrics(getActivity());


        // Frame choices scroll in one horizontal row, while colors fill a grid five per row.
        if (rvFrames != null)
            rvFrames.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        if (colors != null)
            colors.setLayoutManager(new GridLayoutManager(getActivity(), 5));

    }

    protected void setLayoutDefList(ArrayList<LayoutDefinition> layoutDefinitions) {
        setLayoutDefList(layoutDefinitions, 0);
    }

    /**
     * The adapter is rebuilt only when there is none yet or the list is a different instance,
     * compared by reference, so passing the same list again keeps the current adapter. For a new
     * list, the item at selectedPosition is flagged as selected if that index is in range: with
     * four items, position 0 marks the first, while 5 or -1 marks nothing.
     */
    protected void setLayoutDefList(ArrayList<LayoutDefinition> layoutDefinitions, int selectedPosition) {
        if (defAdapter == null || layoutDefinitions != defAdapter.layoutDefinitions) {
            if (selectedPosition >= 0 && layoutDefinitions.size() > selectedPosition) {
                layoutDefinitions.get(selectedPosition).isSelected = true;
            }

            // Taps in the adapter report the chosen definition and its index, which are forwarded
            // to setLayoutDef without forcing reapplication.
            defAdapter = new LayoutDefAdapter(getActivity(), layoutDefinitions, this, new ICallBack() {
                @Override
                public void onComplete(Object definition, int position) {
                    setLayoutDef((LayoutDefinition) definition, position, false);
                }
            });
        }
        // The adapter is attached only when the list isn't already showing it, so the strip is not
        // reset needlessly.
        if (rvFrames.getAdapter() != defAdapter)
            rvFrames.setAdapter(defAdapter);
    }


    /**
     * Does nothing in this class; every layout pick from the adapter lands here, so an override
     * decides how a definition is applied.
     */
    protected void setLayoutDef(LayoutDefinition layoutDef, int position, boolean forceApply) {

    }

    protected void destroyBitmaps() {
        if (oldSelectedLayoutDefinition != null)
            oldSelectedLayoutDefinition.destroyItems();
    }

    /**
     * Sizes frameLayout to the pixel width and height the definition computes for this activity
     * and centers it horizontally; the returned params are the same object set on the view.
     */
    protected RelativeLayout.LayoutParams setLayoutParams(LayoutDefinition selectedLayoutDefinition) {
        Point point = selectedLayoutDefinition.getWidthHeight(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(point.x, point.y);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayout.setLayoutParams(layoutParams);
        return layoutParams;
    }


    /**
     * The frame is captured before its size is reset from oldSelectedLayoutDefinition, so the
     * capture reflects what was on screen. The bitmap is saved and announced to the gallery, and
     * on a non-null path this fragment is replaced by DoneFragment, with this fragment's tag
     * passed along.
     */
    public void onDoneClick() {
        Bitmap bitmap = imageUtility.loadBitmapFromView(frameLayout);
        setLayoutParams(oldSelectedLayoutDefinition);
        if (bitmap != null) {
            String path = imageUtility.saveBitmap(bitmap, null);
            imageUtility.updateGallery(getActivity(), path);
            if (path != null)
                ((BaseActivity) getActivity()).replaceFragment(
                        DoneFragment.class.getName(),
                        getTag(),
                        DoneFragment.getBundle(path)
                );
        }

    }

    public void addTextView(String text){

    }


}
