/*
 * Supplies a grid with one image cell per function icon in the given IndexMovingInfo, loading each
 * icon through Glide.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IndexMovingInfo;

public class IconGridAdapter extends BaseAdapter {

    private Context context;
    private IndexMovingInfo info = new IndexMovingInfo();

    public IconGridAdapter(Context context, IndexMovingInfo info) {
        this.info = info;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows the funcIcon list of the info passed to the constructor.
        return info.getData().getFuncIcon().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers use the position, which also serves as the id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call, and the recycled view passed in is replaced rather
        // than reused.
        view = View.inflate(context, R.layout.home_newest_griditem, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.lable_img);
        Glide.with(context).load(info.getData().getFuncIcon().get(position).getIcon()).into(imageView);
        return view;
    }
}
