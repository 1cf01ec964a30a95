/*
 * Feeds a RecyclerView with one row per apprentice record, followed by a load-more footer.
 * getItemCount adds the footer slot only when the list has at least one entry. getItemViewType
 * marks the index equal to the list size as the footer. onCreateViewHolder and onBindViewHolder
 * then inflate and fill the matching holder. The noMore flag is set from outside and decides what
 * the footer shows: a spinner with a loading text, or only the end-of-data text.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ApprenticeCount;
import com.bradavio.fastpat.utils.DateUtils;

import java.util.ArrayList;

public class ApprenticeAdapter extends RecyclerView.Adapter {
    private ArrayList<ApprenticeCount.Apprentice> apprentices;
    private Context context;
    private LayoutInflater inflater;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Read only when the footer is bound. Changing it does not refresh anything by itself, so the
     * footer shows the new value only after it is bound again.
     */
    private boolean noMore;

    public ApprenticeAdapter(Context context, ArrayList<ApprenticeCount.Apprentice> apprenticeArr) {
        inflater = LayoutInflater.from(context);
        this.apprentices = apprenticeArr;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        // getItemViewType returns only these two constants, so every position the adapter reports
        // gets a holder.
        if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.list_load_more_item, parent, false);
            recyclerViewHolder = new LoadMoreViewHolder(view);
        }
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.apprentice_list_item, parent, false);
            recyclerViewHolder = new ApprenticeViewHolder(view);
        }

        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ApprenticeViewHolder) {
            // Colours and sizes are set on every bind, so a recycled holder always ends up with
            // the same styling.
            ApprenticeCount.Apprentice model = apprentices.get(position);
            ((ApprenticeViewHolder) holder).timeView.setTextColor(context.getResources().getColor(R.color.registered));
            ((ApprenticeViewHolder) holder).timeView.setTextSize(15);
            ((ApprenticeViewHolder) holder).goldView.setTextColor(context.getResources().getColor(R.color.gray_txt_color));
            ((ApprenticeViewHolder) holder).goldView.setTextSize(13);
            // An 11-digit phone such as 13812345678 becomes 138****5678: the first three
            // characters, four stars, then the last four characters. An empty or null phone falls
            // back to the model's name.
            String phone = model.getPhone();
            String name = "";
            // Masks the middle digits of the phone number
            if (!TextUtils.isEmpty(phone)) {
                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
                name = phone;
            } else {
                name = model.getName();
            }
            // After the prefix is added, timeView receives the income with a 金币 suffix and
            // goldView receives the formatted timestamp.
            name = "好友  "+name;
            ((ApprenticeViewHolder) holder).nameView.setText(name);
            ((ApprenticeViewHolder) holder).timeView.setText(model.getIncome() + "金币");
            ((ApprenticeViewHolder) holder).goldView.setText(DateUtils.formatTimestamp("MM月dd日 HH:mm", model.getTime()));
        }
        // Once noMore is true, the footer hides its progress bar and switches to the end-of-data
        // text.
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility(isNoMore() ? View.GONE : View.VISIBLE);
            ((LoadMoreViewHolder) holder).loadMoreText.setText(isNoMore() ? "没有更多数据" : "加载中...");
        }
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows, so the footer never appears alone. With three
        // entries the count is 4, and position 3 is the footer.
        if (apprentices != null && apprentices.size() > 0) {
            return apprentices.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to size is the extra slot that getItemCount added after the last entry.
        if (position == apprentices.size())
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /**
     * Holds the three text views of one apprentice row. They are looked up once per inflated view.
     */
    private class ApprenticeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView goldView;
        private TextView timeView;

        public ApprenticeViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.apprentice_name);
            goldView = (TextView) itemView.findViewById(R.id.apprentice_gold);
            timeView = (TextView) itemView.findViewById(R.id.apprentice_time);
        }
    }

    /**
     * Holds the footer's spinner and status text, which are toggled by noMore.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_txt);
        }
    }
}
