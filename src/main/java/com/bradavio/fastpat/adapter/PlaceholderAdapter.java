/*
 * Feeds String items through BaseItemAdapter with the single item type 0, and its bind and click
 * hooks do nothing, so rows stay as the base adapter creates them.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.view.View;

import com.bradavio.fastpat.view.ItemViewHolder;

public class PlaceholderAdapter extends BaseItemAdapter<String>{

    public PlaceholderAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, int position, String data) {

    }

    @Override
    protected void onItemClicked(View v, int position, String data) {

    }
}
