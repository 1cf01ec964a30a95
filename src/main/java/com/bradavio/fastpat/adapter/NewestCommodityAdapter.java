/*
 * Shows coupon search results as product rows in a load-more list by filling in the content hooks
 * that BaseLoadMoreAdapter declares. The constructor builds one image RequestOptions, and every
 * cover load in bindContentViewHolder reuses it. Each bind fills a cached CommodityHolder from the
 * item at that position. The bind also attaches a click listener that opens
 * CommodityDetailsActivity for that item.
 */
package com.bradavio.fastpat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.model.SearchCouponInfo;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.util.ArrayList;

public class NewestCommodityAdapter extends BaseLoadMoreAdapter {
    /**
     * Held by reference as passed, so rows added to this list by the caller appear once the caller
     * notifies the adapter; a null list counts as zero rows.
     */
    private ArrayList<SearchCouponInfo.DataBean> items;
    /**
     * Built once so each bind reuses the same placeholder and error image instead of allocating
     * options per row.
     */
    private RequestOptions imageOptions;
    /**
     * Kept because starting the details screen from a row click needs an Activity.
     */
    private Activity activity;

    public NewestCommodityAdapter(Activity activity, ArrayList<SearchCouponInfo.DataBean> items) {
        super(activity);
        this.items = items;
        imageOptions = new RequestOptions();
        this.activity = activity;
        // The same drawable is shown both while the cover loads and when the load fails.
        imageOptions.placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_newestcommodity_layout, parent, false);
        return new CommodityHolder(view);
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommodityHolder) {
            final SearchCouponInfo.DataBean item = items.get(position);
            ((CommodityHolder) holder).nameText.setText(item.getTitle());
            ((CommodityHolder) holder).timeText.setText(item.getPrice_text());
            // Fewer than 100 monthly sales shows the new badge in place of the sales text: volume
            // 99 gives the badge, volume 100 gives "月销 100". Both branches set both views because
            // holders are recycled, so a row could otherwise keep the other branch's visibility.
            if (item.getVolume() < 100) {
                ((CommodityHolder) holder).newBadge.setVisibility(View.VISIBLE);
                ((CommodityHolder) holder).volumeText.setVisibility(View.GONE);
            } else {
                ((CommodityHolder) holder).volumeText.setVisibility(View.VISIBLE);
                ((CommodityHolder) holder).newBadge.setVisibility(View.GONE);
                ((CommodityHolder) holder).volumeText.setText("月销 " + item.getVolume());
            }
            ((CommodityHolder) holder).oldPriceText.setText("原价 ¥" + PriceFormatter.format(item.getPrice_pre()));
            ((CommodityHolder) holder).newPriceText.setText("券后 ¥" + PriceFormatter.format(item.getPrice_behind()));
            // Glide's into() on a recycled ImageView replaces the earlier request for that view,
            // so a fast scroll does not show a previous row's cover.
            Glide.with(((CommodityHolder) holder).coverImage)
                    .load(item.getCover())
                    .apply(imageOptions)
                    .into(((CommodityHolder) holder).coverImage);

            // A fresh listener on each bind captures this row's item, so a recycled row opens the
            // item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommodityDetailsActivity.class);
                    // The id is turned into a String by concatenation, and the tag is always
                    // "all".
                    intent.putExtra("item_id", item.getItem_id() + "");
                    intent.putExtra("tag", "all");
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    private class CommodityHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView newPriceText;
        private TextView oldPriceText;
        private TextView timeText;
        private TextView quanText;
        private TextView volumeText;
        private ImageView newBadge;

        public CommodityHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            newPriceText = (TextView) itemView.findViewById(R.id.commodity_new_price);
            coverImage = (ImageView) itemView.findViewById(R.id.commodity_img);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            quanText = (TextView) itemView.findViewById(R.id.commodity_quan);
            volumeText = (TextView) itemView.findViewById(R.id.commodity_volume);
            newBadge = (ImageView) itemView.findViewById(R.id.newcommodity);
        }
    }
}
