/*
 * Shows gold images that can be selected. Each row takes its drawable from SELECTOR_IMAGES by
 * position and its selected state from the model object in the list. A click passes both the
 * position and that model object to the listener. The list's selection flags drive how rows look,
 * so a new selection shows only after the rows are rebound.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ShareGoldImage;

import java.util.ArrayList;

public class ShareGoldAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<ShareGoldImage> goldImages;
    private OnGoldClickListener listener;
    /**
     * Indexed by row position, so a list longer than five entries throws
     * ArrayIndexOutOfBoundsException when the sixth row is bound.
     */
    private static final int[] SELECTOR_IMAGES = new int[] {
            R.drawable.share_gold1_selector,
            R.drawable.share_gold2_selector,
            R.drawable.share_gold3_selector,
            R.drawable.share_gold4_selector,
            R.drawable.share_gold5_selector
    };

    public interface OnGoldClickListener {
        public void onGoldClick(int position, ShareGoldImage image);
    }

    public ShareGoldAdapter(Context context, ArrayList<ShareGoldImage> goldImages) {
        this.goldImages = goldImages;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnGoldClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.share_gold_list_item, parent, false);
        return new GoldHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GoldHolder) {
            final ShareGoldImage image = goldImages.get(position);
            ((GoldHolder) holder).imageView.setImageResource(SELECTOR_IMAGES[position]);
            ((GoldHolder) holder).imageView.setSelected(image.isSelected());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the same model object that was captured at bind time.
                        listener.onGoldClick(position, image);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return goldImages != null ? goldImages.size() : 0;
    }

    private class GoldHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView selectedImageView;

        public GoldHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.share_gold_item_img);
            selectedImageView = (ImageView) itemView.findViewById(R.id.share_gold_item_selected);
        }
    }
}
