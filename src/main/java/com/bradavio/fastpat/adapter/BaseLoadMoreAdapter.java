/*
 * Base adapter that adds one load-more footer row after the content rows of a subclass. Subclasses
 * supply getDataCount, createContentViewHolder and bindContentViewHolder, and may override
 * getItemType. The last position gets the reserved type 20 and the footer layout. The footer shows
 * a progress bar and the loading text until setNoMore(true), then hides the bar and shows the end
 * text. Grid layouts give the footer full width.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.fastpat.R;

public abstract class BaseLoadMoreAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    /**
     * Reserved for the footer, so content types must not use 20.
     */
    public static final int LOAD_MORE_VIEW_TYPE = 20;
    private boolean noMore;

    public BaseLoadMoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == LOAD_MORE_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.list_load_more_item, parent, false);

            vh = new LoadMoreViewHolder(view);
        } else {
            vh = createContentViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer stays visible in both states. Only the bar visibility and the text switch on
        // noMore.
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setVisibility((getNoMore()) ? View.GONE : View.VISIBLE);
            ((LoadMoreViewHolder) holder).tipText.setText((getNoMore()) ? "我是有底线的" : "加载中...");
        }

        // Runs for every holder, the footer included, so subclasses must check the holder type
        // before casting.
        bindContentViewHolder(holder, position);
    }

    public boolean getNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Returns 0 for every content row unless overridden.
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * For example, 8 data rows give 9 items with the footer at index 8. Zero data rows give 0
     * items.
     */
    @Override
    public int getItemCount() {
        // One extra row for the load-more footer
        return getDataCount() > 0 ? getDataCount() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index gets the footer type.
        return (position == getItemCount() - 1) ? LOAD_MORE_VIEW_TYPE : getItemType(position);
    }

    public boolean isLoadMorePosition(int position) {
        // True only for index getItemCount() - 1.
        return position < getItemCount() && position >= getItemCount() - 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Checked once at attach time, so a grid manager set later gets no span lookup.
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            // The footer spans the full grid width
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full span count, and every content row takes one
                    // column.
                    return isLoadMorePosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public abstract int getDataCount();

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    protected class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView tipText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            tipText = itemView.findViewById(R.id.load_more_txt);
        }
    }
}
