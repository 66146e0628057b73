/*
 * Lists a blur option followed by the colour resources, and reports taps through ICallBack.
 * Adapter positions run one ahead of the colors array. Position 0 is the blur cell, shown dark
 * grey with the blur label, and position n shows colors[n - 1]. Binding stores the position in the
 * tag, which the click listener reads back to send either null or the colour id.
 */
package com.Mivelio.PictureGridCollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.utility.ICallBack;

/**
 * The background colours; item 0 is the blurred first image. A tap calls back with the colour
 * resource (null for blur) and its position.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private final int[] colors = new int[]{R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6, R.color.color7, R.color.color8, R.color.color9, R.color.color10,
            R.color.color11, R.color.color12, R.color.color13, R.color.color14, R.color.color15, R.color.color16, R.color.color17, R.color.color18, R.color.color20};
    private final Context context;
    private final ICallBack callBack;

    public ColorAdapter(Context context, ICallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The text is cleared for every other position because holders are reused; otherwise a
        // recycled blur cell would keep its label.
        holder.color.setText(position == 0 ? context.getString(R.string.blur) : "");
        // Example: position 3 shows colors[2], which is R.color.color3. The last position, 19,
        // shows colors[18], which is R.color.color20.
        holder.color.setBackgroundResource(position == 0 ? R.color.graydark : colors[position - 1]);
        holder.color.setTag(position);
    }

    @Override
    public int getItemCount() {
        // One more than the array for the leading blur cell: 19 colours give 20 items.
        return colors.length + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView color;

        ViewHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.color);
            color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // The callback's first argument is null for the blur cell, so receivers must
                    // check for null before using it as a colour id.
                    callBack.onComplete(position == 0 ? null : colors[position - 1], position);
                }
            });
        }
    }
}
