/*
 * Shows the user's selected Matisse Items in a RecyclerView as square thumbnails loaded through
 * Glide. The thumbnail size and margin are worked out once in the constructor and then used for
 * every ViewHolder. Each row's frame carries its Item as the view tag, so a tap can send that Item
 * to the ICallBack without looking up its position.
 */
package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.ICallBack;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {

    protected Context mContext;
    public ArrayList<Item> fileInMemories;
    protected int size;
    /**
     * Margin in pixels around each thumbnail, equal to 5dp.
     */
    private int paddind;
    private RequestOptions requestOptions;
    protected ICallBack callBack;
    /**
     * The context must be an AppCompatActivity, because getDisplayMatrics casts it; its returned
     * metrics are not used here. At density 2, the padding is 10px and size is 200 - 20 = 180px.
     */
    public SelectedImageAdapter(Context context,ArrayList<Item> fileInMemories, ICallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
        getDisplayMatrics(context);
        paddind = dipToPixels(mContext, 5);
        size = dipToPixels(mContext, 100);
        size = size - (paddind * 2);
        this.fileInMemories = fileInMemories;
        // Glide decodes each image at exactly size by size and shows a theme color until it loads.
        requestOptions = new RequestOptions().override(size,size).placeholder(R.color.dracula_primary);
    }

    /**
     * Replaces the contents of the list object passed to the constructor, so the caller's list
     * changes too. notifyDataSetChanged is not called here.
     */
    public void updateList(ArrayList<Item> list){
        fileInMemories.clear();
        fileInMemories.addAll(list);
    }

    public DisplayMetrics getDisplayMatrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        AppCompatActivity act = (AppCompatActivity) context;
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel; at density 1.5, 5dp gives 7.5, which rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }

    @Override
    public SelectedImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Item fileInMemory = fileInMemories.get(position);

        Glide.with(mContext).load(fileInMemory.uri).apply(requestOptions)
                .into(holder.imageView);
        // The click listener reads this tag, so the tag must be set on every bind, including when
        // a recycled row is reused.
        holder.frame.setTag(fileInMemory);

    }


    @Override
    public int getItemCount() {
        return fileInMemories.size();
    }


     class ViewHolder extends RecyclerView.ViewHolder {

         private View itemView;
         private FrameLayout frame;
         private ImageView imageView;
         private View btnClose;

         ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            frame = itemView.findViewById(R.id.frame);
            imageView = itemView.findViewById(R.id.image_view_image_select);
            btnClose = itemView.findViewById(R.id.btnClose);

            // Frame and image are forced to the same square size; the frame gets top, bottom and
            // left margins but no right margin.
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;
            imageView.getLayoutParams().height = size;
            imageView.getLayoutParams().width = size;
            // The close button is made visible, but no listener is attached to it here.
            btnClose.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((RecyclerView.LayoutParams) frame.getLayoutParams())
                    .setMargins(paddind, paddind, 0, paddind);

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback, taps are ignored.
                    if (callBack != null) {
                        Item fileInMemory = (Item) v.getTag();
                        callBack.onComplete(fileInMemory);
                    }
                }
            });

        }
    }


}
