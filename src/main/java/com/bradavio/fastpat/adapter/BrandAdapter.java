/*
 * Fills a RecyclerView with product cells from a list of PpzcBean items, each showing a cover
 * image loaded by Glide, a title and a price area whose layout depends on the item's subtitle. The
 * list comes in through the constructor and is read by position in onBindViewHolder and
 * getItemCount. The click listener can be set at any time, even after binding, because each cell's
 * handler reads the field when tapped rather than when bound.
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
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument. getItemCount treats a null list as zero rows, so no
     * row is bound from a null list.
     */
    private List<CommodityInfo.DataBeanX.DataBean.PpzcBean> items = new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public BrandAdapter(Context context, List<CommodityInfo.DataBeanX.DataBean.PpzcBean> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_specialitem_layout, parent, false);
        return new BrandViewHolder(view);
    }


    private class BrandViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private TextView oldPriceView;
        private ImageView imageView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.commodity_txt);
            priceView = itemView.findViewById(R.id.commodity_money);
            imageView = itemView.findViewById(R.id.commodity_img);
            oldPriceView = itemView.findViewById(R.id.commodity_oldmoney);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop().placeholder(R.mipmap.commodity_hzwt).error(R.mipmap.commodity_hzwt);
        // With a null context the image view keeps whatever picture it held from its previous
        // binding. On the next line, the "" + prefix turns a null title into the text "null"
        // instead of passing null to setText.
        if (context != null) {
            Glide.with(context).load(items.get(position).getCover()).into(((BrandViewHolder) holder).imageView);
        }
        ((BrandViewHolder) holder).titleView.setText("" + items.get(position).getTitle());
        // The subtitle is read once and used both for the 券后 test and as the plain price text. In
        // the coupon branch, setFlags replaces the old price paint's flags with exactly
        // strike-through and anti-aliasing.
        String subtitle = items.get(position).getSubtitle();
        // A subtitle containing 券后 switches the cell to the after-coupon price and the
        // struck-through original price. Otherwise the subtitle itself goes in the price view and
        // the old price is cleared. A null subtitle throws here.
        if (subtitle.indexOf("券后") != -1) {
            ((BrandViewHolder) holder).priceView.setText("券后  ¥" + PriceFormatter.format(items.get(position).getPrice_behind()));
            ((BrandViewHolder) holder).oldPriceView.setText("¥" + PriceFormatter.format(items.get(position).getPrice_pre()));
            ((BrandViewHolder) holder).oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            ((BrandViewHolder) holder).priceView.setText(subtitle);
            ((BrandViewHolder) holder).oldPriceView.setText("");
        }
        // A new handler is attached on every bind, so a recycled row stops reporting its earlier
        // item. The position it passes is the one captured at bind time.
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
        return items != null ? items.size() : 0;
    }

}
