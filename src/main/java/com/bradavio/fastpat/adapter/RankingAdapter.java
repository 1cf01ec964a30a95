/*
 * Shows the ranking_data products of a CommodityInfo.DataBeanX as cells in a PageGridView, each
 * with a cover image, title, price area and a medal image on the first three. getPageItems gives
 * the grid one string key per ranked item, while onCreateViewHolder and onBindViewHolder inflate
 * and fill the cells by position from that same list, so the key count and the item count stay
 * equal. is_album picks between the coupon price layout and the subtitle layout. A click listener
 * set through setListener is read only when a cell is tapped.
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
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.view.PageGridView;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends PageGridView.PageGridAdapter<RecyclerView.ViewHolder>
        implements PageGridView.PageGridListener{

    private CommodityInfo.DataBeanX data = new CommodityInfo.DataBeanX();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;
    private int index = 0;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * The passed data replaces the empty default. getPageItems and onBindViewHolder read it without
     * a null check, so data and its getRanking_data() list must be non-null before either runs.
     */
    public RankingAdapter(Context context,CommodityInfo.DataBeanX data) {
        this.inflater = LayoutInflater.from(context);
        this.data =data;
        this.context=context;
    }

    @Override
    public void onPageSelected(PageGridView pageGridView, int position) {

    }

    @Override
    public List getPageItems() {
        // One key per ranked item, each its index as a string. Three items give "0", "1", "2", and
        // an empty list gives no keys.
        List keys = new ArrayList<>();
        for (int i = 0; i < data.getRanking_data().size(); i++) {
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
        return new RankingViewHolder(view);
    }



    private class RankingViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView rankingView;
        private TextView titleView;
        private TextView priceView;
        private TextView oldPriceView;
        private ImageView imageView;
        public RankingViewHolder(View itemView) {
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
        requestOptions.centerCrop().placeholder(R.mipmap.commodity_hzwt).error(R.mipmap.commodity_hzwt);
        // Glide.with runs here without the null-context check that BrandAdapter has. On the next
        // line, the "" + prefix shows a null title as "null".
        Glide.with(context).load(data.getRanking_data().get(position).getCover()).into(((RankingViewHolder)holder).imageView);
        ((RankingViewHolder)holder).titleView.setText(""+data.getRanking_data().get(position).getTitle());
        // With is_album 0 the cell shows the "券后" price and the struck-through original price, and
        // it sets the old price VISIBLE because an is_album 1 binding may have left this recycled
        // cell with it GONE. With is_album 1 the cell shows the subtitle and hides the old price.
        // Other values change neither view, so a recycled cell keeps its previous price text.
        if (data.getRanking_data().get(position).getIs_album()==0) {
            ((RankingViewHolder)holder).priceView.setTextSize(14);
            ((RankingViewHolder)holder).priceView.setText("券后 ¥" + PriceFormatter.format(data.getRanking_data().get(position).getPrice_behind()));
            ((RankingViewHolder)holder).oldPriceView.setVisibility(View.VISIBLE);
            ((RankingViewHolder)holder).oldPriceView.setText("¥" + PriceFormatter.format(data.getRanking_data().get(position).getPrice_pre()));
            ((RankingViewHolder)holder).oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }else if (data.getRanking_data().get(position).getIs_album()==1){
            ((RankingViewHolder)holder).priceView.setText(data.getRanking_data().get(position).getSubtitle());
            ((RankingViewHolder)holder).priceView.setTextSize(14);
            ((RankingViewHolder)holder).oldPriceView.setVisibility(View.GONE);
        }

        // Positions 0 to 2 map to ranking1 to ranking3. Position 3 and beyond hide the badge, so a
        // recycled top-three cell does not carry its medal to a lower rank.
        if (position==0){
            ((RankingViewHolder)holder).rankingView.setVisibility(View.VISIBLE);
            ((RankingViewHolder)holder).rankingView.setImageResource(R.mipmap.ranking1);
        }else if (position==1){
            ((RankingViewHolder)holder).rankingView.setVisibility(View.VISIBLE);
            ((RankingViewHolder)holder).rankingView.setImageResource(R.mipmap.ranking2);
        }else if (position==2){
            ((RankingViewHolder)holder).rankingView.setVisibility(View.VISIBLE);
            ((RankingViewHolder)holder).rankingView.setImageResource(R.mipmap.ranking3);
        }else {
            ((RankingViewHolder)holder).rankingView.setVisibility(View.GONE);
        }

        // Binds a fresh handler per cell using the bind-time position. A null listener at tap time
        // means the tap is ignored.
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
        // Returns 0 only for null data. Otherwise it returns the ranking list size, the same count
        // getPageItems turns into keys.
        return data != null ? data.getRanking_data().size() : 0;
    }

}
