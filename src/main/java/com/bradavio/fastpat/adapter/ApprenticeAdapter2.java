/*
 * Shows a list of apprentice rows followed by one load-more footer row in a RecyclerView.
 * getItemCount adds the footer only when the list has entries, getItemViewType marks the position
 * equal to the list size as the footer, and onCreateViewHolder inflates the layout for that type.
 * onBindViewHolder fills apprentice rows from the shared list and draws the footer from the noMore
 * flag. Callers set that flag with setNoMore, and the footer shows it the next time it is bound.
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
import com.bradavio.fastpat.model.ApprenticeGold;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.SpanUtils;

import java.util.ArrayList;

public class ApprenticeAdapter2 extends RecyclerView.Adapter {
    /**
     * Held by reference, so items the caller adds to this list show up after the caller notifies
     * the adapter.
     */
    private ArrayList<ApprenticeGold.Apprentice> apprentices;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, the footer hides its progress bar and shows the end text instead of the loading
     * text.
     */
    private boolean noMore;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_APPRENTICE = 1;

    public ApprenticeAdapter2(Context context, ArrayList<ApprenticeGold.Apprentice> apprentices) {
        inflater = LayoutInflater.from(context);
        this.apprentices = apprentices;
        this.context = context;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than the two constants, but getItemViewType only ever
        // returns those two.
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.list_load_more_item, parent, false);

            vh = new LoadMoreViewHolder(view);
        }

        if (viewType == TYPE_APPRENTICE) {
            View view = inflater.inflate(R.layout.apprentice_list_item, parent, false);

            vh = new ApprenticeViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ApprenticeViewHolder) {
            // Only positions below apprentices.size() reach here, because the last position is the
            // footer type, so get(position) stays in range.
            ApprenticeGold.Apprentice apprentice = apprentices.get(position);

            ((ApprenticeViewHolder) holder).timeText.setTextSize(13);
            ((ApprenticeViewHolder) holder).timeText.setTextColor(context.getResources().getColor(R.color.gray_txt_color));

            ((ApprenticeViewHolder) holder).goldText.setTextSize(15);
            ((ApprenticeViewHolder) holder).goldText.setTextColor(context.getResources().getColor(R.color.gray_txt_color9));

            // Masks the middle digits of the phone number, falls back to the name
            String phone = apprentice.getPupil_phone();
            // For example, phone "12345678901" keeps its first 3 and last 4 characters and gives
            // "123****8901". An empty or null phone shows the name instead.
            String name = (TextUtils.isEmpty(phone)) ? apprentice.getName() : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            ((ApprenticeViewHolder) holder).nameText.setText("好友  " + name);

            // The colour range runs from index 4 to describe.length() - 2. For example, a
            // 12-character text passes 4 and 10.
            String describe = apprentice.getDescribe();
            ((ApprenticeViewHolder) holder).goldText.setText(SpanUtils.applyColorRange(describe, "#ff3c53", 4, describe.length() - 2));

            ((ApprenticeViewHolder) holder).timeText.setText(DateUtils.formatTimestamp("MM月dd日 HH:mm", apprentice.getDate()));
        }

        // The footer picks its progress bar visibility and its text from the same noMore flag, so
        // the two always agree.
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility((getNoMore()) ? View.GONE : View.VISIBLE);
            ((LoadMoreViewHolder) holder).tipText.setText((getNoMore()) ? "没有更多数据" : "加载中...");
        }
    }

    public boolean getNoMore() {
        return noMore;
    }

    /**
     * Only stores the flag and sends no notify call, so the footer changes only when its row is
     * bound again.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * For example, 5 apprentices give 6 rows with the footer at index 5. An empty or null list
     * gives 0 rows, so no footer appears on its own.
     */
    @Override
    public int getItemCount() {
        // One extra row for the load-more footer
        return (apprentices != null && apprentices.size() > 0) ? apprentices.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index equal to the list size is the footer. Every earlier index is an
        // apprentice row.
        return (position == apprentices.size()) ? TYPE_LOAD_MORE : TYPE_APPRENTICE;
    }

    /**
     * Caches the three text views of an apprentice row, so binding does not search the layout
     * again.
     */
    private class ApprenticeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView goldText;
        private TextView timeText;

        public ApprenticeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.apprentice_name);
            goldText = itemView.findViewById(R.id.apprentice_gold);
            timeText = itemView.findViewById(R.id.apprentice_time);
        }
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            tipText = itemView.findViewById(R.id.load_more_txt);
        }
    }
}
