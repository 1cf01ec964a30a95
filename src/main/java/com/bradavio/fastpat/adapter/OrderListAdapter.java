/*
 * Lists orders followed by one footer row whose spinner and text depend on the noMore flag.
 * getItemCount adds the footer only when there is at least one order. getItemViewType marks the
 * position equal to orders.size() as the footer, and onBindViewHolder fills either kind of holder.
 * Because the footer reads noMore only when it is bound, a caller that changes the flag with
 * setNoMore must rebind the last row for the change to show.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.OrderInfo;
import com.bradavio.fastpat.utils.DateUtils;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter {
    /**
     * Indexed directly by order status, so a status outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException when the row is bound.
     */
    private static final String[] statusLabels = new String[] {
            "正在处理",
            "已完成",
            "处理失败"
    };
    /**
     * Each unit of order value is shown as this many gold: a value of 2 gives 20000.
     */
    private static final int MULTIPLIER = 10000;

    private static final int TYPE_ORDER = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private LayoutInflater inflater;
    private ArrayList<OrderInfo.Order> orders;
    /**
     * Starts false, so the footer shows the spinner and loading text until setNoMore(true) is
     * called.
     */
    private boolean noMore;

    public OrderListAdapter(Context context, ArrayList<OrderInfo.Order> orders) {
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // An unknown view type matches neither branch and returns a null holder.
        if (viewType == TYPE_ORDER) {
            View view = inflater.inflate(R.layout.order_list_item, parent, false);
            holder = new OrderHolder(view);
        }
        if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.list_load_more_item, parent, false);
            holder = new LoadMoreHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderHolder) {
            // Only positions below orders.size() reach here, because the footer position maps to
            // LoadMoreHolder.
            OrderInfo.Order order = orders.get(position);
            ((OrderHolder) holder).stateText.setText(statusLabels[order.getStatus()]);
            ((OrderHolder) holder).moneyToPayText.setText(order.getDescribe());
            ((OrderHolder) holder).timeText.setText(DateUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", order.getTime()));
            ((OrderHolder) holder).cashValueText.setText("￥" + order.getValue());
            ((OrderHolder) holder).allCostGoldText.setText(String.valueOf(order.getValue() * MULTIPLIER) + "金币");
            ((OrderHolder) holder).goldCountText.setText(String.valueOf(order.getValue() * MULTIPLIER));
        }
        // The noMore flag hides the spinner and swaps in the end-of-list text.
        if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).loadMoreProgress.setVisibility(isNoMore() ? View.GONE : View.VISIBLE);
            ((LoadMoreHolder) holder).loadMoreText.setText(isNoMore() ? "没有更多数据" : "加载中...");
        }
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    // One extra row at the end for the load-more footer
    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the footer never appears without orders.
        return (orders != null && orders.size() > 0) ? orders.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 orders, positions 0 to 2 are orders and position 3 is the footer; this is only
        // called when the count is above zero, so orders is not null here.
        return position == orders.size() ? TYPE_LOAD_MORE : TYPE_ORDER;
    }

    private class OrderHolder extends RecyclerView.ViewHolder {
        private TextView stateText;
        private TextView moneyToPayText;
        private TextView timeText;
        private TextView goldCountText;
        private TextView cashValueText;
        private TextView allCostGoldText;

        public OrderHolder(View itemView) {
            super(itemView);
            stateText = (TextView) itemView.findViewById(R.id.order_state);
            moneyToPayText = (TextView) itemView.findViewById(R.id.order_money_to_pay);
            timeText = (TextView) itemView.findViewById(R.id.order_time);
            goldCountText = (TextView) itemView.findViewById(R.id.order_gold_count);
            cashValueText = (TextView) itemView.findViewById(R.id.order_cash_value);
            allCostGoldText = (TextView) itemView.findViewById(R.id.order_all_cost_gold);
        }
    }

    private class LoadMoreHolder extends RecyclerView.ViewHolder {
        private ProgressBar loadMoreProgress;
        private TextView loadMoreText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_txt);
        }
    }
}
