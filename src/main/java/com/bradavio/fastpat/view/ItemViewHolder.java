/*
 * Adds nothing to the abstract RecyclerView.ViewHolder; it only makes a holder for any item view
 * possible.
 */
package com.bradavio.fastpat.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 通用列表项 ViewHolder
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
