/*
 * Supplies an AdapterView with one cell per secondary tag of a single ArticleCatBean, each showing
 * the tag's image loaded by Glide and its cat2 text.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IndexMovingInfo;

public class SecTagsAdapter extends BaseAdapter {

    private IndexMovingInfo.DataBean.ArticleCatBean catBean = new IndexMovingInfo.DataBean.ArticleCatBean();
    private Context context;

    public SecTagsAdapter(Context context,
                          IndexMovingInfo.DataBean.ArticleCatBean catBean) {
        this.catBean = catBean;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Throws if the bean or its sec_tags list is null. The constructor replaces the empty
        // default bean with its argument.
        return catBean.getSec_tags().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and the recycled convertView is discarded, so no
        // view state carries over between positions.
        convertView = View.inflate(context, R.layout.sectags_griditem, null);
        final ImageView img = convertView.findViewById(R.id.sec_img);
        Log.i("aaaaaaaaaaaaaaa","" + catBean.getSec_tags().get(position).getUrl());
        // Prefixing "" turns a null url into the string "null" before it reaches Glide. The cat2
        // text below is handled the same way.
        Glide.with(context).load("" + catBean.getSec_tags().get(position).getUrl()).into(img);
        TextView txt = convertView.findViewById(R.id.sec_text);
        txt.setText("" + catBean.getSec_tags().get(position).getCat2());
        return convertView;
    }

}
