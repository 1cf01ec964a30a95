/*
 * Generic adapter over a list of items of type T, where subclasses only bind data and react to
 * taps. onCreateViewHolder inflates the layout resource that getItemType returns into an
 * ItemViewHolder. bindViewHolder binds the item, then attaches click and long-click wrappers that
 * carry the bound position. Unless replaced through the setters, the default click listener
 * forwards to onItemClicked and the default long-click listener does nothing.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavio.fastpat.view.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter {

    /**
     * setItems replaces this reference with the caller's list, and addItems then appends into that
     * same list.
     */
    private List<T> items;
    private Context context;
    private BaseItemAdapter.OnItemClickListener clickListener;
    private BaseItemAdapter.OnItemLongClickListener longClickListener;

    public interface OnItemClickListener<T> {

        void onItemClick(View view, int position, T item);
    }


    public interface OnItemLongClickListener<T> {

        void onItemLongClick(View view, int position, T item);
    }

    protected abstract void bindItem(ItemViewHolder holder, int position, T item);

    protected abstract int getItemType(int position);

    protected abstract void onItemClicked(View view, int position, T item);

    /**
     * Does nothing, yet the long-click wrapper still returns true, so long presses count as
     * handled.
     */
    private void onItemLongClickDefault(View view, int position, T item) {
    }

    public BaseItemAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
    }

    /**
     * Returns this for chaining. notifyDataSetChanged rebinds all rows.
     */
    public BaseItemAdapter setItems(List<T> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
        return this;
    }

    public BaseItemAdapter addItems(List<T> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is always 0 here and getItemType(0) must
        // return a layout resource id.
        View item = LayoutInflater.from(context).inflate(getItemType(viewType), parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position, items.get(position));
        // The default is created on the first bind only when no listener is set. Setting null
        // later makes the next bind create it again.
        if (clickListener == null) {
            clickListener = new BaseItemAdapter.OnItemClickListener<T>() {
                @Override
                public void onItemClick(View view, int position, T item) {
                    onItemClicked(view, position, item);
                }
            };
        }
        // A new wrapper on every bind captures that bind's position, and the item itself is looked
        // up only when the row is tapped.
        holder.itemView.setOnClickListener(new BaseItemAdapter.ItemClickWrapper(position));
        if (longClickListener == null) {
            longClickListener = new OnItemLongClickListener<T>() {
                @Override
                public void onItemLongClick(View view, int position, T item) {
                    onItemLongClickDefault(view, position, item);
                }
            };
        }
        holder.itemView.setOnLongClickListener(new BaseItemAdapter.ItemLongClickWrapper(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private class ItemClickWrapper implements View.OnClickListener {

        private int position;

        public ItemClickWrapper(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && v != null) {
                // Reads the item from the current list at the position captured at bind time.
                clickListener.onItemClick(v, position, items.get(position));
            }
        }
    }


    private class ItemLongClickWrapper implements View.OnLongClickListener {
        private int position;

        public ItemLongClickWrapper(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true uses up the long press. Without a listener it returns false.
            if (longClickListener != null && v != null) {
                longClickListener.onItemLongClick(v, position, items.get(position));
                return true;
            }
            return false;
        }
    }

    /**
     * Takes a raw listener type, so the item the listener receives is not type-checked against T.
     */
    public void setOnItemClickListener(BaseItemAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(BaseItemAdapter.OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

}
