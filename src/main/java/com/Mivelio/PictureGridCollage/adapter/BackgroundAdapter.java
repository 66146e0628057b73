/*
 * Fills a RecyclerView with one image cell per background drawable and reports taps through
 * ICallBack. onBindViewHolder stores the row position in the ImageView's tag. The click listener,
 * set once per holder, reads that tag back and looks up the same array, so the callback receives
 * both the drawable id and its index.
 */
package com.Mivelio.PictureGridCollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.utility.ICallBack;

/**
 * The background patterns; item 0 (bg0) is the plain colour. A tap calls back with the drawable
 * and its position.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    /**
     * Thirteen entries; getItemCount returns this length, so adding a drawable here adds a cell
     * with no other change.
     */
    private final int[] backgrounds = new int[]{R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12};
    private final Context context;
    private final ICallBack callBack;

    public BackgroundAdapter(Context context, ICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_background, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.background.setImageResource(backgrounds[position]);
        // The listener is attached once in the holder constructor, but holders are recycled. The
        // tag must therefore be refreshed on every bind, or a reused cell would report the
        // position it had before.
        holder.background.setTag(position);
    }

    @Override
    public int getItemCount() {
        return backgrounds.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView background;

        ViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.bgImage);
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    callBack.onComplete(backgrounds[position], position);
                }
            });
        }
    }
}
