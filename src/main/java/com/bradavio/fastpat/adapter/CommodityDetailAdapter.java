/*
 * Shows the image URLs from a commodity's details, one image row per URL, each loaded with Glide.
 * The row count and each row's URL both come from details.getData().getImg(), so that data and its
 * list must be non-null while the adapter is in use.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.CommodityDetailsInfo;

public class CommodityDetailAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * The constructor always replaces this initial value with its argument.
     */
    private CommodityDetailsInfo details = new CommodityDetailsInfo();
    private Context context;

    public CommodityDetailAdapter(Context context, CommodityDetailsInfo details) {
        inflater = LayoutInflater.from(context);
        this.details = details;
        this.context = context;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.commodity_detaillist_item, parent, false);

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .placeholder(R.mipmap.commodity_hzwt)
                .error(R.mipmap.commodity_hzwt);
        // The position indexes the image list directly, so row n shows the n-th URL.
        String img = details.getData().getImg().get(position);
        Glide.with(context).load(img).into(((ImageViewHolder) holder).imageView);
    }

    @Override
    public int getItemCount() {
        // The row count is read live from the details object, so it matches whatever the image
        // list holds now.
        return details.getData().getImg().size();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.commodity_detaillist_img);
        }
    }
}
