/*
 * Shows a user's saved items in a RecyclerView, with one load-more footer after them. getItemCount
 * adds the footer only when the list is non-empty, and getItemViewType treats the position equal
 * to the list size as the footer. Each item row picks a coupon or plain layout from its url and
 * is_album fields. A row is clickable only while DateUtils reports time left before its deadline,
 * and a click hands the item to the OnFavoriteClickListener. The footer's spinner and text follow
 * the noMoreData flag.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.MyFavoriteInfo;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;
    /**
     * Read only when the footer is bound, so changing it through setNoMoreData alone leaves a
     * footer already on screen unchanged.
     */
    private boolean noMoreData;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    /**
     * Held by reference; index i of this list is adapter position i, and the footer sits at
     * items.size().
     */
    private ArrayList<MyFavoriteInfo.DataBean> items;
    private OnFavoriteClickListener listener;

    public FavoriteAdapter(Context context, ArrayList<MyFavoriteInfo.DataBean> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;

        requestOptions = new RequestOptions();
        requestOptions.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;

        // Item rows reuse the home commodity layout, and the footer uses the load-more layout.
        if (type == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.list_load_more_item, viewGroup, false);
            holder = new LoadMoreHolder(view);
        }
        if (type == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.home_newestcommodity_layout, viewGroup, false);
            holder = new FavoriteHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each row is bound from the item at the same position, and that item is captured for its
        // click listener.
        if (viewHolder instanceof FavoriteHolder) {
            final MyFavoriteInfo.DataBean item = items.get(position);

            RequestOptions options = new RequestOptions();
            options.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
            Glide.with(context).load(item.getCover())
                    .apply(options).into(((FavoriteHolder) viewHolder).coverImage);

            // An empty url or is_album 1 selects the coupon layout; each view it uses is made
            // visible again because a recycled holder may have had them hidden by the plain
            // branch.
            if (item.getUrl().equals("") || item.getIs_album() == 1) {
                ((FavoriteHolder) viewHolder).quanText.setVisibility(View.VISIBLE);
                ((FavoriteHolder) viewHolder).oldPriceText.setVisibility(View.VISIBLE);
                ((FavoriteHolder) viewHolder).newPriceText.setVisibility(View.VISIBLE);
                ((FavoriteHolder) viewHolder).timeText.setText("" + item.getPrice_text());

                BigDecimal pre = new BigDecimal(String.valueOf(item.getPrice_pre()));
                BigDecimal behind = new BigDecimal(String.valueOf(item.getPrice_behind()));
                // The difference is decimal and truncated: 25.5 and 15 give 10元券.
                int quan = pre.subtract(behind).intValue();
                ((FavoriteHolder) viewHolder).quanText.setText(quan + "元券");

                // The img src is a drawable resource id, resolved by the ImageGetter below.
                String html = "";
                // is_tmall 0 picks the first inline image resource id, and any other value picks
                // the second.
                if (item.getIs_tmall() == 0) {
                    html = "<img src='2130903218'> " + item.getTitle();
                } else {
                    html = "<img src='2130903236'> " + item.getTitle();
                }
                ((FavoriteHolder) viewHolder).nameText.setText(Html.fromHtml(html,
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                int id = Integer.parseInt(source);
                                Drawable drawable = ContextCompat.getDrawable(context, id);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        }, null));

                String content = item.getSubtitle();

                // Formatted prices are shown only when the subtitle contains both 原价 and 券后;
                // otherwise the old price is hidden and the subtitle is shown as it is.
                if (content.indexOf("原价") != -1 && content.indexOf("券后") != -1) {
                    ((FavoriteHolder) viewHolder).oldPriceText.setText("原价 ¥" + PriceFormatter.format(item.getPrice_pre()));
                    ((FavoriteHolder) viewHolder).newPriceText.setText("券后 ¥" + PriceFormatter.format(item.getPrice_behind()));
                } else {
                    ((FavoriteHolder) viewHolder).oldPriceText.setVisibility(View.GONE);
                    ((FavoriteHolder) viewHolder).newPriceText.setText(content);
                }

            } else {

                ((FavoriteHolder) viewHolder).quanText.setVisibility(View.GONE);
                ((FavoriteHolder) viewHolder).oldPriceText.setVisibility(View.GONE);
                ((FavoriteHolder) viewHolder).newPriceText.setVisibility(View.GONE);

                ((FavoriteHolder) viewHolder).timeText.setText("" + item.getSubtitle());
                ((FavoriteHolder) viewHolder).nameText.setText("" + item.getTitle());
            }

            // The row is greyed out and unclickable when the formatted remaining time is exactly
            // 活动已结束; any other text leaves it white and clickable.
            if (DateUtils.formatRemainingTime(item.getDeadline()).equals("活动已结束")) {
                ((FavoriteHolder) viewHolder).imageContainer.setBackgroundColor(0xfff0f0f0);
                // A recycled holder may still carry the listener of an earlier, active item.
                viewHolder.itemView.setOnClickListener(null);
            } else {
                ((FavoriteHolder) viewHolder).imageContainer.setBackgroundColor(0xffffffff);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The click reports the item captured at bind time, not the adapter
                            // position.
                            listener.onFavoriteClick(item);
                        }
                    }
                });
            }
        }

        // The footer shows a spinner with 加载中... while more may come, and no spinner with 没有更多数据
        // once noMoreData is set.
        if (viewHolder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) viewHolder).progressBar.setVisibility(isNoMoreData() ? View.GONE : View.VISIBLE);
            ((LoadMoreHolder) viewHolder).loadMoreText.setText(isNoMoreData() ? "没有更多数据" : "加载中...");
        }
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the footer; 3 items give a count of 4.
        return items != null && items.size() > 0 ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 3 is the footer and positions 0 to 2 are items.
        return (position == items.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(MyFavoriteInfo.DataBean item);
    }

    /**
     * Views of a saved-item row; imageContainer's background marks whether the item's deadline has
     * passed.
     */
    private class FavoriteHolder extends RecyclerView.ViewHolder {

        private ImageView tagImage;
        private TextView nameText;
        private TextView timeText;
        private TextView oldPriceText;
        private TextView newPriceText;
        private ImageView coverImage;
        private TextView quanText;
        private LinearLayout imageContainer;

        public FavoriteHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            newPriceText = (TextView) itemView.findViewById(R.id.commodity_new_price);
            coverImage = (ImageView) itemView.findViewById(R.id.commodity_img);
            quanText = (TextView) itemView.findViewById(R.id.commodity_quan);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.commodity_imgview);
        }
    }

    private class LoadMoreHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView loadMoreText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_txt);
        }
    }
}
