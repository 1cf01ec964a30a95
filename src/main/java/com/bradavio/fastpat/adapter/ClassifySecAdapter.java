/*
 * Shows second-level category entries as a name and a remote icon loaded with Glide, and reports
 * taps through ClassifyItemClickListener. classify_default is shown while the image loads and when
 * loading fails. The listener field is read when a row is tapped, so a listener set after binding
 * still receives taps.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ClassifyInfo;

import java.util.ArrayList;

public class ClassifySecAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    private ArrayList<ClassifyInfo.Classify2> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    private ClassifyItemClickListener listener;
    private RequestOptions requestOptions;

    public interface ClassifyItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, ClassifyInfo.Classify2 classify);
    }

    public ClassifySecAdapter(Context context, ArrayList<ClassifyInfo.Classify2> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        // The options are built once and shared by every row. classify_default is passed to both
        // placeholder and error.
        requestOptions = new RequestOptions();
        requestOptions.fitCenter()
                .placeholder(R.mipmap.classify_default)
                .error(R.mipmap.classify_default);
    }

    public void setListener(ClassifyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.classify_2_item_content_item, parent, false);

        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ClassifyInfo.Classify2 classify2 = items.get(position);
        ((ContentViewHolder) holder).nameText.setText(classify2.getCat2());

        // The request is tied to the ImageView. into() on a recycled view replaces the earlier
        // request for that view, so an old image does not land in a reused row.
        Glide.with(((ContentViewHolder) holder).iconView)
                .load(classify2.getUrl())
                .apply(requestOptions)
                .into(((ContentViewHolder) holder).iconView);

        // Set on every bind, so the tap reports the entry the row holds now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder, classify2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null entry list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    /**
     * Caches the icon and name views of one grid cell.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.classify_2_item_content_name);
            iconView = itemView.findViewById(R.id.classify_2_item_content_icon);
        }
    }
}
