/*
 * Gives PageGridView a cell for each product in IndexMovingInfo.DataBean.getPpyx(), showing cover
 * and title. The price line is either the coupon price beside the struck-through original price or
 * the subtitle. The page-grid hooks return a list of index strings as long as the product list and
 * an empty tag, and onPageSelected does nothing. Taps reach the IndexMovingClickListener with the
 * position the cell was bound at.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.view.PageGridView;

import java.util.ArrayList;
import java.util.List;

public class IndexMovingAdapter extends PageGridView.PageGridAdapter<RecyclerView.ViewHolder> implements PageGridView.PageGridListener {
    private IndexMovingInfo.DataBean data;
    private LayoutInflater inflater;
    private IndexMovingClickListener listener;
    private Context context;

    private int pageIndex = 0;

    /**
     * getPageItems and onBindViewHolder read data.getPpyx() directly, so they need a non-null data
     * whose list is non-null.
     */
    public IndexMovingAdapter(Context context, IndexMovingInfo.DataBean data) {
        inflater = LayoutInflater.from(context);
        this.data = new IndexMovingInfo.DataBean();
        this.data = data;
        this.context = context;
    }

    @Override
    public void onPageSelected(PageGridView gridView, int selectedPages) {
    }

    @Override
    public List getPageItems() {
        List pages = new ArrayList<>();
        for (int i = 0; i < data.getPpyx().size(); i++) {
            pages.add(i + "");
        }
        return pages;
    }

    @Override
    public Object getPageTag() {
        return "";
    }

    public void setListener(IndexMovingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_specialitem_layout, parent, false);
        return new IndexMovingHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter().placeholder(R.mipmap.commodity_hzwt).error(R.mipmap.commodity_hzwt);
        Glide.with(context).load(data.getPpyx().get(position).getCover()).into(((IndexMovingHolder) holder).coverView);
        ((IndexMovingHolder) holder).titleView.setText(data.getPpyx().get(position).getTitle() + "");

        // is_album 0 shows the coupon price and the struck-through original; 1 shows the subtitle
        // and hides the original. Any other value leaves both views as the recycled holder last
        // had them.
        if (data.getPpyx().get(position).getIs_album() == 0) {
            ((IndexMovingHolder) holder).moneyView.setTextSize(14);
            ((IndexMovingHolder) holder).moneyView.setText("券后 ¥" + PriceFormatter.format(data.getPpyx().get(position).getPrice_behind()));
            ((IndexMovingHolder) holder).oldMoneyView.setVisibility(View.VISIBLE);
            ((IndexMovingHolder) holder).oldMoneyView.setText("¥" + PriceFormatter.format(data.getPpyx().get(position).getPrice_pre()));
            ((IndexMovingHolder) holder).oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else if (data.getPpyx().get(position).getIs_album() == 1) {
            ((IndexMovingHolder) holder).moneyView.setText(data.getPpyx().get(position).getSubtitle());
            ((IndexMovingHolder) holder).moneyView.setTextSize(14);
            ((IndexMovingHolder) holder).oldMoneyView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured at bind time.
                    listener.onItemClick(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null data shows no cells.
        return data != null ? data.getPpyx().size() : 0;
    }


    private class IndexMovingHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moneyView;
        private TextView oldMoneyView;
        private ImageView rankingView;
        private ImageView coverView;

        public IndexMovingHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.commodity_txt);
            moneyView = (TextView) itemView.findViewById(R.id.commodity_money);
            coverView = (ImageView) itemView.findViewById(R.id.commodity_img);
            oldMoneyView = (TextView) itemView.findViewById(R.id.commodity_oldmoney);
            rankingView = (ImageView) itemView.findViewById(R.id.commodity_ranking);
        }
    }

    /**
     * Receives the tapped cell's holder and its index in the ppyx list.
     */
    public interface IndexMovingClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
