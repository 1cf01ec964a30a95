/*
 * Supplies the content rows of a BaseLoadMoreAdapter through createContentViewHolder,
 * bindContentViewHolder and getDataCount, filling each row from a list of DataBean items. A cell
 * shows the cover, a store icon in front of the title, a badge for low monthly sales, sales count,
 * remaining time, both prices and a coupon amount derived from them. Holders of other types can
 * reach bindContentViewHolder. Only SpecialViewHolder rows are filled and report clicks.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SpecialAdapter3 extends BaseLoadMoreAdapter {

    private LayoutInflater layoutInflater;
    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public SpecialAdapter3(Context context, List<CommodityInfo.DataBeanX.DataBean> items) {
        super(context);
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View item = layoutInflater.inflate(R.layout.activity_special_item, parent, false);
        return new SpecialViewHolder(item);
    }

    private class SpecialViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView priceView;
        private TextView timeView;
        private TextView couponView;
        private TextView volumeView;
        private TextView oldPriceView;
        private ImageView badgeView;
        private ImageView imageView;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.special_title);
            priceView = itemView.findViewById(R.id.special_money);
            timeView = itemView.findViewById(R.id.special_time);
            imageView = itemView.findViewById(R.id.special_img);
            couponView = itemView.findViewById(R.id.special_quan);
            volumeView = itemView.findViewById(R.id.commodity_volume);
            oldPriceView = itemView.findViewById(R.id.special_oldmoney);
            badgeView = itemView.findViewById(R.id.newcommodity);
        }
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Other holder types are left unfilled. They still get a click handler, but it does
        // nothing for them.
        if (holder instanceof SpecialViewHolder) {
            // These options are applied to the Glide request below, so commodity_zwt shows while
            // loading and when loading fails.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop().placeholder(R.mipmap.commodity_zwt).error(R.mipmap.commodity_zwt);
            Glide.with(context).load(items.get(position).getCover()).apply(requestOptions).into(((SpecialViewHolder) holder).imageView);
            //显示天猫或淘宝图标
            Bitmap b;
            // Only is_tmall 0 selects the taobao icon; any other value selects tianmao.
            if (items.get(position).getIs_tmall()==0){
                b = BitmapFactory.decodeResource(context.getResources(),R.mipmap.taobao);
            }else {
                b = BitmapFactory.decodeResource(context.getResources(),R.mipmap.tianmao);
            }
            ImageSpan imgSpan = new ImageSpan(context,b);
            // The span covers characters 0 to 4, drawing the bitmap in place of "icon". The
            // trailing space is left as a gap before the title appended next.
            SpannableString spannableString = new SpannableString("icon ");
            spannableString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((SpecialViewHolder) holder).titleView.setText(spannableString);
            ((SpecialViewHolder) holder).titleView.append(""+items.get(position).getTitle());
            // Sales under 100 show the badge: volume 99 shows it, 100 hides it. Both branches set
            // visibility, so recycled cells don't keep the old state.
            if (items.get(position).getVolume()<100){
                ((SpecialViewHolder) holder).badgeView.setVisibility(View.VISIBLE);
            }else {
                ((SpecialViewHolder) holder).badgeView.setVisibility(View.GONE);
            }
            ((SpecialViewHolder) holder).volumeView.setText("月销 " + items.get(position).getVolume());
            ((SpecialViewHolder) holder).timeView.setText("" + DateUtils.formatRemainingTime(items.get(position).getDeadline()));
            ((SpecialViewHolder) holder).oldPriceView.setText("券后 ¥" + PriceFormatter.format(items.get(position).getPrice_behind()));
            ((SpecialViewHolder) holder).priceView.setText("原价 ¥" + PriceFormatter.format(items.get(position).getPrice_pre()));
            // oldPriceView above carries the after-coupon price and priceView the original price.
            // The coupon is original minus after-coupon price, computed on decimal strings with
            // BigDecimal, then truncated by intValue: 29.9 and 19.9 give 10, while 29.9 and 15
            // give 14.9, shown as 14.
            int quan= new BigDecimal(String.valueOf(items.get(position).getPrice_pre())).subtract(new BigDecimal(String.valueOf(items.get(position).getPrice_behind()))).intValue();
            ((SpecialViewHolder) holder).couponView.setText(quan + "元券");
        }
        // Captures the bind-time position. The listener field is read when the cell is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder instanceof SpecialViewHolder) {
                    listener.onItemClick(holder, position);
                }
            }
        });
    }

    @Override
    public int getDataCount() {
        // Null items count as zero rows rather than throwing.
        return items != null ? items.size() : 0;
    }
}
