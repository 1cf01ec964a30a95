/*
 * Shows the hot products of an IndexMovingInfo.DataBean as cells in a PageGridView, each with a
 * cover image, title, price area and a ranking badge for the first three. getPageItems gives the
 * grid one string key per hot item, while onCreateViewHolder and onBindViewHolder build and fill
 * the cells by position from the same getHot() list. The price area takes one of two layouts
 * chosen by is_album. Taps go to a listener that is set separately and read when the cell is
 * clicked.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.view.PageGridView;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends PageGridView.PageGridAdapter<RecyclerView.ViewHolder>
        implements PageGridView.PageGridListener{

    private IndexMovingInfo.DataBean data = new IndexMovingInfo.DataBean();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;
    private int index = 0;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * The passed data replaces the empty default. getPageItems and onBindViewHolder read it without
     * a null check, so data and getHot() must be non-null before either runs.
     */
    public HotAdapter(Context context, IndexMovingInfo.DataBean data) {
        this.inflater = LayoutInflater.from(context);
        this.data =data;
        this.context=context;
    }

    @Override
    public void onPageSelected(PageGridView pageGridView, int position) {

    }

    @Override
    public List getPageItems() {
        // Builds the keys "0" to "n-1", one per hot item. With 4 items it returns "0", "1", "2",
        // "3", and with none it returns an empty list.
        List keys = new ArrayList<>();
        for (int i = 0; i < data.getHot().size(); i++) {
            keys.add("" + i);
        }
        return keys;
    }

    @Override
    public Object getPageTag() {
        return "";
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_specialitem_layout,parent,false);
        return new HotViewHolder(view);
    }



    private class HotViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView rankingView;
        private TextView titleView;
        private TextView priceView;
        private TextView oldPriceView;
        private ImageView imageView;
        public HotViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.commodity_txt);
            priceView= itemView.findViewById(R.id.commodity_money);
            imageView = itemView.findViewById(R.id.commodity_img);
            oldPriceView= itemView.findViewById(R.id.commodity_oldmoney);
            rankingView=itemView.findViewById(R.id.commodity_ranking);
            container=itemView.findViewById(R.id.commodity_linner);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter().placeholder(R.mipmap.commodity_hzwt).error(R.mipmap.commodity_hzwt);
        // No null check on context guards this call, unlike the one in BrandAdapter. On the next
        // line, the "" + prefix turns a null title into the text "null".
        Glide.with(context).load(data.getHot().get(position).getCover()).into(((HotViewHolder)holder).imageView);
        ((HotViewHolder)holder).titleView.setText(""+data.getHot().get(position).getTitle());
        // With is_album 0 the cell shows the after-coupon price and makes the struck-through
        // original price visible again, since a cell recycled from an is_album 1 row would still
        // have it GONE. With is_album 1 it shows the subtitle and hides the old price. Any other
        // value leaves both views as the recycled cell last had them.
        if (data.getHot().get(position).getIs_album()==0) {
            ((HotViewHolder)holder).priceView.setTextSize(14);
            ((HotViewHolder)holder).priceView.setText("券后 ¥" + PriceFormatter.format(data.getHot().get(position).getPrice_behind()));
            ((HotViewHolder)holder).oldPriceView.setVisibility(View.VISIBLE);
            ((HotViewHolder)holder).oldPriceView.setText("¥" + PriceFormatter.format(data.getHot().get(position).getPrice_pre()));
            ((HotViewHolder)holder).oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }else if (data.getHot().get(position).getIs_album()==1){
            ((HotViewHolder)holder).priceView.setText(data.getHot().get(position).getSubtitle());
            ((HotViewHolder)holder).priceView.setTextSize(14);
            ((HotViewHolder)holder).oldPriceView.setVisibility(View.GONE);
        }

        // Positions 0, 1 and 2 get the ranking1, ranking2 and ranking3 images. Every later
        // position hides the badge, which also clears a badge left on a recycled top-three cell.
        if (position==0){
            ((HotViewHolder)holder).rankingView.setVisibility(View.VISIBLE);
            ((HotViewHolder)holder).rankingView.setImageResource(R.mipmap.ranking1);
        }else if (position==1){
            ((HotViewHolder)holder).rankingView.setVisibility(View.VISIBLE);
            ((HotViewHolder)holder).rankingView.setImageResource(R.mipmap.ranking2);
        }else if (position==2){
            ((HotViewHolder)holder).rankingView.setVisibility(View.VISIBLE);
            ((HotViewHolder)holder).rankingView.setImageResource(R.mipmap.ranking3);
        }else {
            ((HotViewHolder)holder).rankingView.setVisibility(View.GONE);
        }

        // The position is captured at bind time, but the listener field is read at click time, so
        // a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Guards only against null data. The count matches the number of keys getPageItems
        // returns.
        return data != null ? data.getHot().size() : 0;
    }

}
