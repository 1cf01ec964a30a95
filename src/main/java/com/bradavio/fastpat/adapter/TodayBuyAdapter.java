/*
 * Binds the today_buy list of an IndexMovingInfo.DataBean into product cells, each with a cover
 * image, title and price. getItemCount returns 0 when data is null. onBindViewHolder reads
 * data.getToday_buy() directly, so it relies on getItemCount having kept it away from null data. A
 * tap passes the holder and its bound position to the optional listener.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.utils.PriceFormatter;

/**
 * 首页“今日必买”横向列表：data.getToday_buy()，每格图片、标题、券后价与原价（专辑显示副标题）
 */
public class TodayBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The whole DataBean is kept, but only its today_buy list is read.
     */
    private IndexMovingInfo.DataBean data;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public TodayBuyAdapter(Context context, IndexMovingInfo.DataBean data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_specialitem_layout, parent, false);
        return new TodayBuyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        IndexMovingInfo.DataBean.CommodityBean item = data.getToday_buy().get(position);
        TodayBuyHolder todayHolder = (TodayBuyHolder) holder;
        Glide.with(context).load(item.getCover()).into(todayHolder.coverView);
        todayHolder.titleView.setText(item.getTitle() + "");
        // Albums (is_album 1) show the subtitle in the price slot and hide the original price.
        // Other items show "券后 ¥" with the formatted price_behind, plus a struck-through
        // price_pre.
        if (item.getIs_album() == 1) {
            todayHolder.moneyView.setText(item.getSubtitle());
            // Visibility is set in both branches because holders are recycled; an album cell
            // reused for a product must show the original price again.
            todayHolder.oldMoneyView.setVisibility(View.GONE);
        } else {
            todayHolder.moneyView.setText("券后 ¥" + PriceFormatter.format(item.getPrice_behind()));
            todayHolder.oldMoneyView.setVisibility(View.VISIBLE);
            todayHolder.oldMoneyView.setText("¥" + PriceFormatter.format(item.getPrice_pre()));
            // setFlags replaces the paint's flags with exactly strike-through plus anti-aliasing.
            todayHolder.oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured when the cell was bound.
                    listener.onItemClick(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null DataBean only; the today_buy list itself is not checked.
        return data != null ? data.getToday_buy().size() : 0;
    }

    private class TodayBuyHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moneyView;
        private TextView oldMoneyView;
        private ImageView coverView;

        public TodayBuyHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.commodity_txt);
            moneyView = (TextView) itemView.findViewById(R.id.commodity_money);
            coverView = (ImageView) itemView.findViewById(R.id.commodity_img);
            oldMoneyView = (TextView) itemView.findViewById(R.id.commodity_oldmoney);
        }
    }
}
