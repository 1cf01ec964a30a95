/*
 * Binds a list of commodity records to rows of a load-more RecyclerView adapter, and every content
 * row uses the same layout and holder type. Binding a row does four things: it loads the cover
 * with Glide, prefixes the title with an inline image chosen by the is_tmall flag, works out a
 * whole-number coupon amount from the two prices, and shows either formatted prices or the raw
 * subtitle. The adapter also reports the content row count. Row clicks go to whatever listener was
 * last given to setListener, because the field is read at click time.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Html;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter2 extends BaseLoadMoreAdapter {
    /**
     * The constructor replaces this empty default with the caller's list by reference, so later
     * changes to that list show up here; a null list makes getDataCount report zero rows.
     */
    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private OnItemClickListener listener;
    private LayoutInflater layoutInflater;
    /**
     * Used both for Glide requests and for resolving the inline title drawables.
     */
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    public CommodityAdapter2(Context context, List<CommodityInfo.DataBeanX.DataBean> items) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.home_newestcommodity_layout, parent, false);
        return new CommodityViewHolder(view);
    }

    @Override
    public void bindContentViewHolder(final ViewHolder holder, final int position) {
        // Only CommodityViewHolder rows get content; the click listener below is attached to every
        // holder, but it only forwards clicks for this holder type.
        if (holder instanceof CommodityViewHolder) {
            RequestOptions requestOptions = new RequestOptions();
            // The same drawable is shown while the cover loads and when loading fails.
            requestOptions.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
            Glide.with(context).load(items.get(position).getCover()).apply(requestOptions).into(((CommodityViewHolder) holder).image);
            String html;
            // An is_tmall value of 0 picks the first inline image and any other value picks the
            // second; the src holds an integer resource id that the ImageGetter below parses.
            if (items.get(position).getIs_tmall()==0){
                html = "<img src='2130903218'> " + items.get(position).getTitle();
            }else {
                html = "<img src='2130903236'> " + items.get(position).getTitle();
            }
            ((CommodityViewHolder) holder).nameText.setText(Html.fromHtml(html, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = ContextCompat.getDrawable(context, id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
            ((CommodityViewHolder) holder).timeText.setText(items.get(position).getPrice_text());
            // Going through String.valueOf makes BigDecimal parse the short printed decimal
            // instead of the binary float value, so 39.9 minus 29.9 gives exactly 10.0.
            BigDecimal pre=new BigDecimal(String.valueOf(items.get(position).getPrice_pre()));
            BigDecimal behind=new BigDecimal(String.valueOf(items.get(position).getPrice_behind()));
            BigDecimal quanBig=pre.subtract(behind);
            // intValue drops any fraction, so a 10.5 difference shows as "10元券".
            int quan=quanBig.intValue();
            ((CommodityViewHolder) holder).quanText.setText(quan+"元券");
            String priceText = items.get(position).getSubtitle();
            // Only when the subtitle contains both "原价" and "券后" is the old-price line shown with
            // both prices formatted; otherwise that line is hidden and the subtitle is shown as
            // given.
            if (priceText.indexOf("原价") != -1 && priceText.indexOf("券后") != -1) {
                ((CommodityViewHolder) holder).oldPriceText.setVisibility(View.VISIBLE);
                ((CommodityViewHolder) holder).oldPriceText.setText("原价：¥" + PriceFormatter.format(items.get(position).getPrice_pre()));
                ((CommodityViewHolder) holder).newPriceText.setText("券后：¥" + PriceFormatter.format(items.get(position).getPrice_behind()));
            } else {
                ((CommodityViewHolder) holder).oldPriceText.setVisibility(View.GONE);
                ((CommodityViewHolder) holder).newPriceText.setText(priceText);
            }
        }
        // The listener is attached again on every bind, so a recycled view always reports the
        // position it was most recently bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder instanceof CommodityViewHolder) {
                    listener.onItemClick(holder, position);
                }

            }
        });
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty instead of throwing.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up its child views once when the holder is created, so binding does not search the
     * layout again.
     */
    private class CommodityViewHolder extends ViewHolder {
        private TextView nameText;
        private TextView timeText;
        private TextView oldPriceText;
        private TextView newPriceText;
        private ImageView image,tagImage;
        private TextView quanText;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            newPriceText = (TextView) itemView.findViewById(R.id.commodity_new_price);
            image = (ImageView) itemView.findViewById(R.id.commodity_img);
            quanText = (TextView) itemView.findViewById(R.id.commodity_quan);
        }
    }
}
