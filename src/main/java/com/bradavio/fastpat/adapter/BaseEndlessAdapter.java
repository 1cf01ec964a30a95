/*
 * Base adapter that adds one load-more footer after content rows supplied by a subclass through
 * getDataCount, createContentViewHolder and bindContentViewHolder. The footer holds the last
 * position and the reserved view type 20, so types from getItemType must differ from 20. When
 * noMore is set, the footer's container, progress bar and text are all hidden; otherwise a loading
 * state shows. Under a GridLayoutManager the footer spans every column.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;

public abstract class BaseEndlessAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    /**
     * Reserved for the footer. A content type equal to 20 would be built as a footer holder.
     */
    public static final int LOAD_MORE_VIEW_TYPE = 20;
    private boolean noMore;

    public BaseEndlessAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == LOAD_MORE_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.list_load_more_item, parent, false);

            vh = new LoadMoreViewHolder(view);
        } else {
            // Every type other than the footer type is built by the subclass.
            vh = createContentViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            // With noMore set, the footer row stays in the list but all of its parts are hidden.
            if (noMore) {
                ((LoadMoreViewHolder) holder).containerLayout.setVisibility(View.GONE);
                ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((LoadMoreViewHolder) holder).tipText.setVisibility(View.GONE);
            } else {
                ((LoadMoreViewHolder) holder).containerLayout.setVisibility(View.VISIBLE);
                ((LoadMoreViewHolder) holder).progressBar.setVisibility((getNoMore()) ? View.GONE : View.VISIBLE);
                ((LoadMoreViewHolder) holder).tipText.setText((getNoMore()) ? "我是有底线的" : "加载中...");
            }
        }

        // Called for every holder, the footer included, so subclasses must check the holder type
        // or the position before casting.
        bindContentViewHolder(holder, position);
    }

    public boolean getNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Returns 0 for every content row by default. Subclasses with several row layouts override
     * this.
     */
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the load-more footer
        return getDataCount() > 0 ? getDataCount() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index gets the footer type. The others come from getItemType.
        return (position == getItemCount() - 1) ? LOAD_MORE_VIEW_TYPE : getItemType(position);
    }

    /**
     * True only for the last index. With 11 items, only 10 passes both 10 < 11 and 10 >= 10.
     */
    public boolean isLoadMorePosition(int position) {
        return position < getItemCount() && position >= getItemCount() - 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager is read when the adapter is attached, so a grid manager set on the
        // RecyclerView later does not get this lookup.
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            // The footer spans the full grid width
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 3 the footer takes 3 columns and every
                    // content row takes 1.
                    return isLoadMorePosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getDataCount();

    /**
     * Holds the footer's progress bar, its text and the container that is hidden as a whole once
     * noMore is set.
     */
    protected class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipText;
        private RelativeLayout containerLayout;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            tipText = itemView.findViewById(R.id.load_more_txt);
            containerLayout = itemView.findViewById(R.id.load_more_relayout);
        }
    }
}
