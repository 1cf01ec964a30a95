/*
 * Fills a grid with one cell per entry of data.getSec_tags(). Each cell shows the image Glide
 * loads from the entry's getUrl() and its getCat2() text.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IndexMovingSecInfo;

public class SecTagsGridAdapter extends BaseAdapter{

    private IndexMovingSecInfo.DataBean data=new IndexMovingSecInfo.DataBean();

    private Context context;

    public SecTagsGridAdapter(Context context, IndexMovingSecInfo.DataBean data){
        this.data=data;
        this.context=context;
    }

    @Override
    public int getCount() {
        // data must be set and getSec_tags() non-null, or this throws.
        return data.getSec_tags().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call and ignores convertView, so no cell view is reused.
        View view= View.inflate(context, R.layout.sectags_griditem,null);

        ImageView indexReImg=(ImageView)view.findViewById(R.id.sec_img);

        // Appending the empty string turns a null url into the text null.
        String indexReImgUrl=data.getSec_tags().get(position).getUrl()+"";
        Glide.with(context)
                .load(indexReImgUrl+"")
                .into(indexReImg);
        TextView imgTitles=(TextView)view.findViewById(R.id.sec_text);
        imgTitles.setText(data.getSec_tags().get(position).getCat2()+"");
        return view;
    }
}
