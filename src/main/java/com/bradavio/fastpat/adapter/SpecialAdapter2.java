/*
 * Shows a flat list of item entries as the content rows of a BaseLoadMoreAdapter, all with the
 * activity_special_item layout. Each bound row shows the item's cover, a marker icon before the
 * title, a new-item badge tied to getVolume(), the remaining time, both prices and a coupon amount
 * taken from their difference. Each row also gets a click listener that reports the holder and the
 * position it was bound at.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ArticlesInfo;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.utils.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SpecialAdapter2 extends BaseLoadMoreAdapter{

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Replaced in the constructor by the caller's list, kept by reference. getDataCount reads its
     * size on each call, so edits to it need a matching notify call.
     */
    private List<ArticlesInfo.DataBeanX.DataBean> items = new ArrayList<>();

    private OnItemClickListener listener;

    public interface OnItemClickListener{
        public void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    public SpecialAdapter2(Context context, List<ArticlesInfo.DataBeanX.DataBean> items){
        super(context);
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder and layout.
        View itemView = layoutInflater.inflate(R.layout.activity_special_item, parent, false);
        return new SpecialItemHolder(itemView);
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SpecialItemHolder) {
            RequestOptions options = new RequestOptions();
            options.centerCrop()
                    .placeholder(R.mipmap.commodity_zwt)
                    .error(R.mipmap.commodity_zwt);

            Glide.with(context)
                    .load(items.get(position).getCover())
                    .apply(options)
                    .into(((SpecialItemHolder) holder).imageView);

            Bitmap specBm;
            // A getIs_tmall() of 0 picks R.mipmap.taobao and any other value picks
            // R.mipmap.tianmao.
            if(items.get(position).getIs_tmall()==0){//淘宝标
                specBm= BitmapFactory.decodeResource(context.getResources(), R.mipmap.taobao);
            }else{
                specBm= BitmapFactory.decodeResource(context.getResources(), R.mipmap.tianmao);
            }
            // The span covers the four letters of icon, so the image replaces them and the
            // trailing space separates it from the appended title.
            ImageSpan span=new ImageSpan(context, specBm);
            SpannableString stringSpan=new SpannableString("icon ");
            stringSpan.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((SpecialItemHolder) holder).titleView.setText(stringSpan);
            ((SpecialItemHolder) holder).titleView.append(""+items.get(position).getTitle());

            // A volume below 100 shows the newcommodity badge, so 99 shows it and 100 hides it.
            // Both branches set visibility because recycled holders keep the state from their last
            // bind.
            if(items.get(position).getVolume()<100){
                ((SpecialItemHolder) holder).newBadgeView.setVisibility(View.VISIBLE);
            }else{
                ((SpecialItemHolder) holder).newBadgeView.setVisibility(View.GONE);
            }
            ((SpecialItemHolder) holder).volumeView.setText("月销 "+items.get(position).getVolume());
            ((SpecialItemHolder) holder).timeView.setText(""+ DateUtils.formatRemainingTime(items.get(position).getDeadline()));
            ((SpecialItemHolder) holder).oldPriceView.setText("券后 "+"¥"+PriceFormatter.format(items.get(position).getPrice_behind()));
            ((SpecialItemHolder) holder).moneyView.setText("原价 "+"¥"+PriceFormatter.format(items.get(position).getPrice_pre()));

            // The prices go through their string form, so 29.9 and 19.9 subtract to exactly 10.0.
            // intValue then drops any fraction, so 29.9 and 20.0 give 9.
            BigDecimal subPre=new BigDecimal(String.valueOf(items.get(position).getPrice_pre()));
            BigDecimal subBehind=new BigDecimal(String.valueOf(items.get(position).getPrice_behind()));

            int quan=subPre.subtract(subBehind).intValue();
            ((SpecialItemHolder) holder).couponView.setText(quan+"元券");
        }
        // The listener is attached to every holder but fires only for item rows and only when a
        // listener is set. It reports the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null&&holder instanceof SpecialItemHolder) {
                    listener.onItemClick(holder, position);
                }

            }
        });
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Views for one item row, looked up once per inflated activity_special_item.
     */
    private class SpecialItemHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView moneyView;
        private TextView timeView;
        private ImageView imageView;
        private TextView couponView;
        private TextView volumeView;
        private TextView oldPriceView;
        private ImageView newBadgeView;

        public SpecialItemHolder(View view) {
            super(view);
            titleView=(TextView)view.findViewById(R.id.special_title);
            moneyView=(TextView)view.findViewById(R.id.special_money);
            timeView=(TextView)view.findViewById(R.id.special_time);
            imageView=(ImageView)view.findViewById(R.id.special_img);
            couponView=(TextView)view.findViewById(R.id.special_quan);
            volumeView=(TextView)view.findViewById(R.id.commodity_volume);
            oldPriceView=(TextView)view.findViewById(R.id.special_oldmoney);
            newBadgeView=(ImageView)view.findViewById(R.id.newcommodity);
        }
    }
}
