/*
 * Shows a product grid with one header row at position 0, built on BaseLoadMoreAdapter. Item rows
 * show the cover, a shop logo inline before the title, sales, remaining time, both prices and the
 * coupon amount. When the adapter is attached to a GridLayoutManager, it installs a span lookup
 * that stretches the header and the last position across the full width. setHeaderView has to be
 * called before the header holder is created, because createContentViewHolder wraps whatever view
 * that method stored.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SpecialAdapter extends BaseLoadMoreAdapter {
    /**
     * Returned by getItemType: position 0 is the header and every other position is an item.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private View headerView;
    /**
     * This initial list is replaced by the constructor argument, which may be null; getDataCount
     * treats null as empty.
     */
    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private LayoutInflater layoutInflater;
    private Context context;

    public SpecialAdapter(Context context, List<CommodityInfo.DataBeanX.DataBean> items) {
        super(context);
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Tells the RecyclerView a row appeared at the top. It must run before the header holder is
     * created, since RecyclerView.ViewHolder rejects a null itemView with
     * IllegalArgumentException.
     */
    public void setHeaderView(View view) {
        headerView = view;
        notifyItemInserted(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemType(int position) {
        // Position 0 is a header whether or not a header view has been set.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            holder = new HeaderHolder(headerView);
        }

        if (viewType == TYPE_ITEM) {
            View view = layoutInflater.inflate(R.layout.activity_special_item, parent, false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header rows get no binding and no click listener.
        if (!(holder instanceof HeaderHolder)) {
            if (holder instanceof ItemHolder) {
                // Options are rebuilt on each bind and crop the cover to fill its view.
                RequestOptions options = new RequestOptions();
                options.centerCrop().placeholder(R.mipmap.commodity_zwt).error(R.mipmap.commodity_zwt);
                Glide.with(context).load(items.get(position).getCover())
                        .apply(options)
                        .into(((ItemHolder) holder).imageView);
                Bitmap bitmap = null;
                // is_tmall 0 picks the taobao logo; any other value picks the tianmao logo, and
                // the bitmap is decoded again on each bind.
                if (items.get(position).getIs_tmall() == 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.taobao);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.tianmao);
                }
                // The "icon" placeholder is drawn as the shop logo in front of the title
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                SpannableString string = new SpannableString("icon ");
                // The span covers characters 0 to 3, the word "icon", and the trailing space
                // separates the logo from the title.
                string.setSpan(imageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ItemHolder) holder).titleText.setText(string);
                ((ItemHolder) holder).titleText.append(items.get(position).getTitle() + "");

                // Under 100 sales shows the badge, but unlike NewestCommodityAdapter the sales
                // text is always set as well.
                if (items.get(position).getVolume() < 100) {
                    ((ItemHolder) holder).badgeImage.setVisibility(View.VISIBLE);
                } else {
                    ((ItemHolder) holder).badgeImage.setVisibility(View.GONE);
                }
                ((ItemHolder) holder).volumeText.setText("月销 " + items.get(position).getVolume());
                ((ItemHolder) holder).timeText.setText(DateUtils.formatRemainingTime(items.get(position).getDeadline()) + "");
                ((ItemHolder) holder).oldPriceText.setText("券后 ¥" + PriceFormatter.format(items.get(position).getPrice_behind()));
                ((ItemHolder) holder).priceText.setText("原价 ¥" + PriceFormatter.format(items.get(position).getPrice_pre()));
                // Going through String.valueOf avoids binary rounding: for prices 29.9 and 19.9,
                // double subtraction gives 9.999999999999998, which would show as 9, while
                // BigDecimal gives 10.0 and shows "10元券". intValue still drops any fraction, so
                // 10.5 shows as 10.
                BigDecimal price_pre = new BigDecimal(String.valueOf(items.get(position).getPrice_pre()));
                BigDecimal price_behind = new BigDecimal(String.valueOf(items.get(position).getPrice_behind()));
                BigDecimal quan = price_pre.subtract(price_behind);
                ((ItemHolder) holder).quanText.setText(quan.intValue() + "元券");
            }

            // Header rows never reach this point, yet the check still confirms an ItemHolder
            // before forwarding a click to the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && holder instanceof ItemHolder) {
                        itemClickListener.onItemClick(holder, position);
                    }
                }
            });
        }
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only here, so the RecyclerView must already have its
        // GridLayoutManager when this adapter is attached; any other layout manager gets no
        // lookup.
        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mgr;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 2, the header and the last position take both columns
                    // and every other row takes one.
                    return (isHeaderPosition(position) || isLoadMorePosition(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public boolean isHeaderPosition(int position) {
        // True only for position 0.
        return position >= 0 && position < 1;
    }

    @Override
    public boolean isLoadMorePosition(int position) {
        // True only for the last position, getItemCount() - 1; when the count is zero no position
        // matches.
        return position < getItemCount() && position >= (getItemCount() - 1);
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView oldPriceText;
        private TextView volumeText;
        private TextView priceText;
        private TextView quanText;
        private ImageView imageView;
        private ImageView badgeImage;

        public ItemHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.special_title);
            priceText = (TextView) view.findViewById(R.id.special_money);
            timeText = (TextView) view.findViewById(R.id.special_time);
            imageView = (ImageView) view.findViewById(R.id.special_img);
            quanText = (TextView) view.findViewById(R.id.special_quan);
            volumeText = (TextView) view.findViewById(R.id.commodity_volume);
            oldPriceText = (TextView) view.findViewById(R.id.special_oldmoney);
            badgeImage = (ImageView) view.findViewById(R.id.newcommodity);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View headerView) {
            super(headerView);
        }
    }
}
