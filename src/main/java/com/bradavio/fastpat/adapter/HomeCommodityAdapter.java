/*
 * Drives the home feed, where each record becomes one of three row kinds chosen by getItemType: an
 * id of 0 gives a native row, a null ppzc list gives a plain commodity row, and anything else
 * gives a special row that holds a nested horizontal brand list. createContentViewHolder inflates
 * the layout for the view type, and bindContentViewHolder fills it from the record at the same
 * position. A touch listener on each bound row records the press and release coordinates in fields
 * shared by the whole adapter and passes both points to the OnItemTouchListener on release.
 * insertItem and removeItem change the backing list and send the matching change notifications.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HomeCommodityAdapter extends BaseLoadMoreAdapter {
    /**
     * View type codes returned by getItemType and checked in createContentViewHolder and
     * bindContentViewHolder; getItemType only ever returns COMMODITY, SPECIAL or NATIVE.
     */
    public static final int TYPE_COMMODITY = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_NATIVE = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_RESERVED = 4;
    /**
     * The constructor replaces this with the caller's list by reference, so insertItem and
     * removeItem change the caller's list too.
     */
    private ArrayList<CommodityInfo.DataBeanX.DataBean> commodities = new ArrayList<>();
    /**
     * Used as the item view of a TYPE_FOOTER holder without being inflated or copied.
     */
    private View footerView;
    /**
     * Holds only the brand adapter made by the most recent special-row bind; each bind of a
     * special row replaces it.
     */
    private BrandAdapter specialAdapter;

    private View headerView;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Touch coordinates shared by all rows: ACTION_DOWN writes down, ACTION_UP writes up and then
     * reports both, so one gesture's values are overwritten by the next press on any row.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;

    public HomeCommodityAdapter(Context context, ArrayList<CommodityInfo.DataBeanX.DataBean> commodities) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.commodities = commodities;
        this.context = context;
    }

    /**
     * Gets the row holder, its bound position, and the press and release points in the row view's
     * own coordinates.
     */
    public interface OnItemTouchListener {
        void onItemTouch(ViewHolder holder, int position, int downX, int downY, int upX, int upY);
    }

    private OnItemTouchListener touchListener;

    public void setTouchListener(OnItemTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type that none of the four branches below handles.
        ViewHolder viewHolder = null;
        if (viewType == TYPE_COMMODITY) {
            View view = layoutInflater.inflate(R.layout.home_newestcommodity_layout, parent, false);
            viewHolder = new NewestViewHolder(view);
        }
        if (viewType == TYPE_SPECIAL) {
            View view = layoutInflater.inflate(R.layout.home_specialcommodity_layout, parent, false);
            viewHolder = new SpecialViewHolder(view);
        }
        if (viewType==TYPE_NATIVE){
            View view = layoutInflater.inflate(R.layout.home_newest_native_layout, parent, false);
            viewHolder = new NativeViewHolder(view);
        }
        if (viewType == TYPE_FOOTER) {
            // The shared footer view is wrapped as it is; it is not inflated from a layout.
            View view = footerView;
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void bindContentViewHolder(final ViewHolder holder, final int position) {
        // Footer holders get no binding and no touch listener.
        if (holder.getItemViewType() != TYPE_FOOTER) {
            if (holder.getItemViewType() == TYPE_COMMODITY) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
                // The Glide load is skipped when no context was supplied, so the image keeps
                // whatever it showed before.
                if (context != null) {
                    Glide.with(context).load(commodities.get(position).getCover()).apply(requestOptions).into(((NewestViewHolder) holder).image);
                }
                ((NewestViewHolder) holder).timeText.setText(commodities.get(position).getPrice_text()+"");
                // A nonzero original price means the record carries real prices, so the coupon and
                // prices are shown; a price of 0 takes the subtitle-only path below and hides the
                // coupon.
                if (commodities.get(position).getPrice_pre() != 0) {
                    String html;
                    // An is_tmall value of 0 picks the first inline image and any other value
                    // picks the second; Html.fromHtml hands the src string to the ImageGetter,
                    // which parses it as a resource id.
                    if (commodities.get(position).getIs_tmall() == 0) {
                        html = "<img src='2130903218'> " + commodities.get(position).getTitle();
                    } else {
                        html = "<img src='2130903236'> " + commodities.get(position).getTitle();
                    }
                    ((NewestViewHolder) holder).nameText.setText(Html.fromHtml(html, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            // The src is parsed as an int resource id, and the bounds are set to
                            // the intrinsic size so the image takes up space in the text.
                            int id = Integer.parseInt(source);
                            Drawable d = ContextCompat.getDrawable(context, id);
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            return d;
                        }
                    }, null));
                    String priceText = commodities.get(position).getSubtitle();
                    // Going through String.valueOf makes BigDecimal parse the printed decimal, so
                    // 39.9 minus 29.9 gives 10.0; intValue then drops any fraction, so 10.5 shows
                    // as "10元券".
                    BigDecimal pre = new BigDecimal(String.valueOf(commodities.get(position).getPrice_pre()));
                    BigDecimal behind = new BigDecimal(String.valueOf(commodities.get(position).getPrice_behind()));
                    BigDecimal quanBig = pre.subtract(behind);
                    int quan = quanBig.intValue();
                    ((NewestViewHolder) holder).quanText.setText(quan + "元券");
                    ((NewestViewHolder) holder).quanText.setVisibility(View.VISIBLE);
                    // An is_album value of 0 shows monthly volume and formatted prices; any other
                    // value hides the volume and shows the subtitle in the new-price slot.
                    if (commodities.get(position).getIs_album() == 0) {
                        // The badge shows only while volume is below 100, so 99 shows it and 100
                        // hides it.
                        if (commodities.get(position).getVolume() < 100) {
                            ((NewestViewHolder) holder).newBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((NewestViewHolder) holder).newBadge.setVisibility(View.GONE);
                        }
                        ((NewestViewHolder) holder).volumeText.setVisibility(View.VISIBLE);
                        ((NewestViewHolder) holder).volumeText.setText("月销 " + commodities.get(position).getVolume());
                        ((NewestViewHolder) holder).oldPriceText.setText("原价 ¥" + PriceFormatter.format(commodities.get(position).getPrice_pre()));
                        ((NewestViewHolder) holder).newPriceText.setText("券后 ¥" + PriceFormatter.format(commodities.get(position).getPrice_behind()));
                    } else {
                        ((NewestViewHolder) holder).volumeText.setVisibility(View.GONE);
                        ((NewestViewHolder) holder).oldPriceText.setText("");
                        ((NewestViewHolder) holder).newPriceText.setText(priceText);
                    }
                } else {
                    // Same title prefix as the priced branch, but the coupon is hidden and the
                    // subtitle replaces both price lines.
                    String html;
                    if (commodities.get(position).getIs_tmall() == 0) {
                        html = "<img src='2130903218'> " + commodities.get(position).getTitle();
                    } else {
                        html = "<img src='2130903236'> " + commodities.get(position).getTitle();
                    }
                    ((NewestViewHolder) holder).nameText.setText(Html.fromHtml(html, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            int id = Integer.parseInt(source);
                            Drawable d = ContextCompat.getDrawable(context, id);
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            return d;
                        }
                    }, null));
                    ((NewestViewHolder) holder).quanText.setVisibility(View.GONE);
                    ((NewestViewHolder) holder).oldPriceText.setText("");
                    ((NewestViewHolder) holder).newPriceText.setText(commodities.get(position).getSubtitle());
                }
            } else if (holder.getItemViewType() == TYPE_SPECIAL) {
                // An empty ppzc list collapses the nested list and shows the more text instead;
                // getItemType sends only records with a non-null ppzc here.
                if (commodities.get(position).getPpzc().size() == 0) {
                    ((SpecialViewHolder) holder).listContainer.setVisibility(View.GONE);
                    ((SpecialViewHolder) holder).moreText.setVisibility(View.VISIBLE);
                } else {
                    ((SpecialViewHolder) holder).listContainer.setVisibility(View.VISIBLE);
                    ((SpecialViewHolder) holder).moreText.setVisibility(View.GONE);
                    // Each bind makes a new horizontal layout manager and a new BrandAdapter over
                    // this row's ppzc list.
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    // The count text comes from ppzc_total, not from the size of the list shown.
                    String num = "全部" + commodities.get(position).getPpzc_total() + "件";
                    ((SpecialViewHolder) holder).numText.setText(num);
                    ((SpecialViewHolder) holder).specialList.setLayoutManager(manager);
                    specialAdapter = new BrandAdapter(context, commodities.get(position).getPpzc());
                    ((SpecialViewHolder) holder).nameText.setText(commodities.get(position).getTitle());
                    ((SpecialViewHolder) holder).moneyText.setText(commodities.get(position).getPrice_text() + "");
                    ((SpecialViewHolder) holder).specialList.setAdapter(specialAdapter);
                    // The click callback captures this row's position, so childPosition selects an
                    // entry in this row's ppzc list when building the detail Intent.
                    specialAdapter.setListener(new BrandAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewHolder holder, int childPosition) {
                            Intent intent = new Intent(context, CommodityDetailsActivity.class);
                            // childPosition indexes this row's ppzc list, and the item id is sent as a
                            // string extra.
                            intent.putExtra("item_id", commodities.get(position).getPpzc().get(childPosition).getItem_id() + "");
                            // The detail screen is opened with tag "all" together with the item
                            // id.
                            intent.putExtra("tag", "all");
                            context.startActivity(intent);
                        }
                    });
                }
            }
            else if (holder.getItemViewType() == TYPE_NATIVE){
                // Native rows take their image from getUrl instead of getCover, and their title
                // goes into timeText after a fixed inline image.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
                Glide.with(context).load(commodities.get(position).getUrl()).apply(requestOptions).into(((NativeViewHolder) holder).image);
                ((NativeViewHolder) holder).nameText.setText(commodities.get(position).getSubtitle()+"");
                String html = "<img src='2130903042'> " + commodities.get(position).getTitle();
                ((NativeViewHolder) holder).timeText.setText(Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        int id = Integer.parseInt(source);
                        Drawable d = ContextCompat.getDrawable(context, id);
                        // The top bound is 2, so the inline image is drawn from y=2 down to its
                        // intrinsic height instead of from 0.
                        d.setBounds(0, 2, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        return d;
                    }
                }, null));
                ((NativeViewHolder) holder).oldPriceText.setText("广告");
                // The native image shows and starts moving only when the record reports
                // is_expired; otherwise it is hidden.
                if (commodities.get(position).isIs_expired()) {
                    ((NativeViewHolder) holder).nativeImage.setVisibility(View.VISIBLE);
                    // The animation moves the image 16 px left and back over 300 ms each way,
                    // repeating forever by reversing direction on each pass.
                    TranslateAnimation animation = new TranslateAnimation(0, -16, 0, 0);
                    animation.setDuration(300);
                    animation.setRepeatCount(TranslateAnimation.INFINITE);
                    animation.setRepeatMode(TranslateAnimation.REVERSE);
                    ((NativeViewHolder) holder).nativeImage.setAnimation(animation);
                    animation.start();
                }else {
                    ((NativeViewHolder) holder).nativeImage.setVisibility(View.GONE);
                }
            }
            // The touch listener replaces click handling for the row: because it returns true for
            // every event, the view's own click listener is never triggered.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Press coordinates are kept in the shared fields until the matching
                            // release arrives.
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = (int) event.getX();
                            upY = (int) event.getY();
                            // Release reports both points to the listener, except for holders that
                            // are a LoadMoreViewHolder.
                            if (touchListener != null && !(holder instanceof LoadMoreViewHolder)) {
                                touchListener.onItemTouch(holder, position, downX, downY, upX, upY);
                            }
                            break;
                    }
                    // Consuming every event, including moves and cancels, keeps the later
                    // ACTION_UP coming to this listener.
                    return true;
                }
            });
        }

    }

    @Override
    public int getDataCount() {
        // A null list counts as zero content rows.
        return commodities != null ? commodities.size() : 0;
    }

    @Override
    public int getItemType(int position) {
        // An id of 0 wins first, so a record with id 0 is always native even if it has a ppzc
        // list; otherwise a null ppzc means a plain commodity row, such as id 5 with no ppzc
        // giving TYPE_COMMODITY.
        return (commodities.get(position).getId() == 0) ? TYPE_NATIVE : commodities.get(position).getPpzc() == null ? TYPE_COMMODITY : TYPE_SPECIAL;
    }

    /**
     * Caches the views of the plain commodity layout, including the volume text and the badge that
     * the priced branch toggles.
     */
    private class NewestViewHolder extends ViewHolder {
        private TextView nameText;
        private TextView timeText;
        private TextView oldPriceText;
        private TextView newPriceText;
        private ImageView image, tagImage;
        private TextView quanText;
        private TextView volumeText;
        private ImageView newBadge;

        public NewestViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            newPriceText = (TextView) itemView.findViewById(R.id.commodity_new_price);
            image = (ImageView) itemView.findViewById(R.id.commodity_img);
            quanText = (TextView) itemView.findViewById(R.id.commodity_quan);
            volumeText = (TextView) itemView.findViewById(R.id.commodity_volume);
            newBadge = (ImageView) itemView.findViewById(R.id.newcommodity);
        }
    }

    /**
     * Caches the nested brand list, its header texts, and the container that is swapped with the
     * more text when ppzc is empty.
     */
    private class SpecialViewHolder extends ViewHolder {
        private RecyclerView specialList;
        private TextView nameText;
        private TextView moneyText;
        private TextView numText;
        private LinearLayout listContainer;
        private TextView moreText;

        public SpecialViewHolder(View view) {
            super(view);
            specialList = (RecyclerView) view.findViewById(R.id.special_list);
            nameText = (TextView) view.findViewById(R.id.special_name);
            moneyText = (TextView) view.findViewById(R.id.special_money);
            numText = (TextView) view.findViewById(R.id.commit_listnum);
            listContainer = (LinearLayout) view.findViewById(R.id.list_linner);
            moreText = (TextView) view.findViewById(R.id.list_view);
        }
    }

    /**
     * Holds the shared footer view; bindContentViewHolder skips this type.
     */
    private class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the views of the native layout, including the image that is animated when the record
     * is expired.
     */
    private class NativeViewHolder extends ViewHolder {
        private TextView nameText;
        private TextView timeText;
        private TextView oldPriceText;
        private ImageView image, nativeImage;
        public NativeViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            image = (ImageView) itemView.findViewById(R.id.commodity_img);
            nativeImage = (ImageView) itemView.findViewById(R.id.native_img);
        }
    }

    /**
     * Inserts into the shared list at position, shifting later records by one, then reports the
     * insertion and also a full data change.
     */
    public void insertItem(int position, CommodityInfo.DataBeanX.DataBean data) {
        commodities.add(position, data);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    /**
     * Removes the record at position, which throws if position is outside the list, and reports
     * the removal.
     */
    public void removeItem(int position) {
        commodities.remove(position);
        notifyItemRemoved(position);
        // Later rows are rebound, so their listeners get their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
    }
}
