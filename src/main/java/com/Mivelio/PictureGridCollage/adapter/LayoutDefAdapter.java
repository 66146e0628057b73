/*
 * Draws a miniature of each layout definition as coloured blocks inside a FrameLayout, and handles
 * selection. Binding scales each frame's rectangle from layout units into the preview's layout
 * size. A tap clears isSelected on every definition and sets it on the tapped one. It then records
 * that definition in the fragment's selectedDefinitionInAdapter, rebinds all rows and calls the
 * callback. The list field is public and holds the caller's own list, so changes to it need a
 * notify call.
 */
package com.Mivelio.PictureGridCollage.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.model.Frame;
import com.Mivelio.PictureGridCollage.model.LayoutDefinition;
import com.Mivelio.PictureGridCollage.ui.BaseCollageFragment;
import com.Mivelio.PictureGridCollage.utility.ICallBack;

import java.util.ArrayList;

/**
 * The Styles strip: a small preview of each layout's frames, the selected one marked; a tap
 * selects it and calls back with the definition and its position.
 */
public class LayoutDefAdapter extends RecyclerView.Adapter<LayoutDefAdapter.ViewHolder> {
    private final Context context;
    public ArrayList<LayoutDefinition> layoutDefinitions;
    private final BaseCollageFragment fragment;
    private final ICallBack callBack;

    public LayoutDefAdapter(Context context, ArrayList<LayoutDefinition> layoutDefinitions, BaseCollageFragment fragment, ICallBack callBack) {
        this.context = context;
        this.layoutDefinitions = layoutDefinitions;
        this.fragment = fragment;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_layout_def, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LayoutDefinition definition = layoutDefinitions.get(position);
        FrameLayout preview = holder.preview;
        // The preview is rebuilt on every bind; without this a recycled holder would keep the
        // previous layout's blocks under the new ones.
        preview.removeAllViews();
        preview.setBackgroundColor(ContextCompat.getColor(context, definition.isSelected ? R.color.selected : R.color.white));
        ViewGroup.LayoutParams size = preview.getLayoutParams();
        // Needs fixed pixel sizes in the row layout's params, since match_parent or wrap_content
        // would make the scale negative. Example: a 90 x 90 preview and a 300 x 200 layout give
        // min(0.3, 0.45) = 0.3.
        float scale = Math.min(size.width / definition.width, size.height / definition.height);
        // Inset on each side of a block so neighbouring frames show a gutter. Example: a 90 px
        // preview gives 90 / 30 = 3 px; the inset never drops below 1 px.
        int gap = Math.max(1, size.width / 30);
        for (Frame frame : definition.frames) {
            View view = new View(context);
            // Blur frames are dark grey, frames with a shape path are color5, and plain rectangles
            // are black.
            view.setBackgroundColor(ContextCompat.getColor(context, frame.isBlur ? R.color.graydark : frame.path != null ? R.color.color5 : R.color.black));
            // Example with scale 0.3 and gap 3: a frame 150 units wide at x 150 becomes 45 - 6 =
            // 39 px wide, and its left edge sits at 45 + 3 = 48 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (frame.width * scale) - 2 * gap, (int) (frame.height * scale) - 2 * gap);
            params.leftMargin = (int) (frame.x * scale) + gap;
            params.topMargin = (int) (frame.y * scale) + gap;
            preview.addView(view, params);
        }
        preview.setTag(position);
    }

    @Override
    public int getItemCount() {
        return layoutDefinitions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout preview;

        ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    for (LayoutDefinition definition : layoutDefinitions)
                        definition.isSelected = false;
                    LayoutDefinition selected = layoutDefinitions.get(position);
                    selected.isSelected = true;
                    fragment.selectedDefinitionInAdapter = selected;
                    // Rebinds every row so the previously selected preview loses its highlight.
                    notifyDataSetChanged();
                    callBack.onComplete(selected, position);
                }
            });
        }
    }
}
