/*
 * Binds a mixed home feed into a RecyclerView through BaseLoadMoreAdapter's
 * createContentViewHolder and bindContentViewHolder hooks. getItemType fixes positions 0, 1 and 2
 * to the caller-supplied header, second-header and footer views. It classifies every later entry
 * of the shared items list by its fields: id 0 gives a native row, a null ppzc list gives a
 * commodity row, and anything else gives a special row with a nested horizontal BrandAdapter list.
 * Positions index items directly, and the entries at indexes 0 to 2 are never read. Every content
 * row reports its press and release coordinates to the OnCommodityTouchListener.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

public class CommodityAdapter extends BaseLoadMoreAdapter {

    /**
     * View-type codes returned by getItemType and switched on in createContentViewHolder;
     * TYPE_HEADER, TYPE_SECOND_HEADER and TYPE_FOOTER belong to positions 0, 1 and 2 only.
     */
    public static final int TYPE_COMMODITY = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_NATIVE = 2;
    public static final int TYPE_HEADER = 3;
    public static final int TYPE_SECOND_HEADER = 4;
    public static final int TYPE_FOOTER = 5;

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Caller-owned views that are wrapped as they are; createContentViewHolder uses whatever each
     * field holds when that row's holder is created, so the view must be set before then.
     */
    private View headerView;
    private View secondHeaderView;
    private View footerView;
    /**
     * Holds only the BrandAdapter of the most recently bound special row; each special bind
     * replaces it.
     */
    private BrandAdapter specialAdapter;
    private OnCommodityTouchListener touchListener;
    private ArrayList<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<CommodityInfo.DataBeanX.DataBean>();
    /**
     * Touch points shared by all rows: downX and downY are set on ACTION_DOWN and read together
     * with upX and upY on the ACTION_UP of whichever row the gesture ends on.
     */
    private int upX = 0, upY = 0, downX = 0, downY = 0;

    public CommodityAdapter(Context context, ArrayList<CommodityInfo.DataBeanX.DataBean> items) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        // The list is kept by reference, so callers that change it must then notify; insertItem
        // and removeItem do both.
        this.items = items;
        this.context = context;
    }

    /**
     * Each add method only stores its view and notifies an insert at its fixed slot; getItemType
     * already maps positions 0, 1 and 2 to these types whether or not a view has been set.
     */
    public void addHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    public void addSecondHeaderView(View view) {
        this.secondHeaderView = view;
        notifyItemInserted(1);
    }

    public void addFooterView(View view) {
        this.footerView = view;
        notifyItemInserted(2);
    }

    public void setOnCommodityTouchListener(OnCommodityTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int type) {
        // Each branch handles one type code; an unknown type leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_COMMODITY) {
            View view = layoutInflater.inflate(R.layout.home_newestcommodity_layout, viewGroup, false);
            holder = new CommodityHolder(view);
        }

        if (type == TYPE_SPECIAL) {
            View view = layoutInflater.inflate(R.layout.home_specialcommodity_layout, viewGroup, false);
            holder = new SpecialHolder(view);
        }

        if (type == TYPE_NATIVE) {
            View view = layoutInflater.inflate(R.layout.home_newest_native_layout, viewGroup, false);
            holder = new NativeHolder(view);
        }

        if (type == TYPE_HEADER) {
            View view = headerView;
            holder = new HeaderHolder(view);
        }

        if (type == TYPE_SECOND_HEADER) {
            View view = secondHeaderView;
            holder = new SecondHeaderHolder(view);
        }

        if (type == TYPE_FOOTER) {
            View view = footerView;
            holder = new FooterHolder(view);
        }

        return holder;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header, second-header and footer rows show caller-owned views, so nothing is bound and
        // they get no touch listener.
        if (holder.getItemViewType() == TYPE_HEADER || holder instanceof SecondHeaderHolder ||
                holder instanceof FooterHolder) {

        } else {
            if (holder.getItemViewType() == TYPE_COMMODITY) {

                // fitCenter scales the cover inside its view, and the same placeholder shows while
                // loading and when loading fails.
                RequestOptions options = new RequestOptions();
                options.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);

                // Without a context the image load is skipped, leaving the image view as the
                // recycled holder last had it.
                if (context != null) {
                    Glide.with(context).load(items.get(position).getCover())
                            .apply(options).into(((CommodityHolder) holder).coverImage);
                }

                ((CommodityHolder) holder).timeText.setText("" + items.get(position).getPrice_text());
                ((CommodityHolder) holder).volumeText.setVisibility(View.VISIBLE);
                // A nonzero price_pre selects the coupon layout; zero falls to the plain title and
                // subtitle in the else branch.
                if (items.get(position).getPrice_pre() != 0) {
                    // The img src is a drawable resource id, resolved by the ImageGetter below.
                    String html = "";
                    // The title gets one of two leading inline images chosen by is_tmall: 0 picks
                    // the first resource id, any other value the second.
                    if (items.get(position).getIs_tmall() == 0) {
                        html = "<img src='2130903218'> " + items.get(position).getTitle();
                    } else {
                        html = "<img src='2130903236'> " + items.get(position).getTitle();
                    }
                    ((CommodityHolder) holder).nameText.setText(Html.fromHtml(html,
                            new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(String source) {
                                    // The src string is parsed back to an int and loaded through
                                    // ContextCompat; the bounds give the drawable its intrinsic
                                    // size, without which it would be drawn at zero size.
                                    int id = Integer.parseInt(source);
                                    Drawable drawable = ContextCompat.getDrawable(context, id);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                            drawable.getIntrinsicHeight());
                                    return drawable;
                                }
                            }, null));

                    String content = items.get(position).getSubtitle();
                    // Prices go through String.valueOf into BigDecimal so the subtraction is
                    // decimal: 29.9 and 19.9 give exactly 10.0. intValue then drops any fraction,
                    // so 30.5 minus 20 shows 10元券.
                    BigDecimal pre = new BigDecimal(String.valueOf(items.get(position).getPrice_pre()));
                    BigDecimal behind = new BigDecimal(String.valueOf(items.get(position).getPrice_behind()));
                    int quan = pre.subtract(behind).intValue();
                    ((CommodityHolder) holder).quanText.setText(quan + "元券");
                    ((CommodityHolder) holder).quanText.setVisibility(View.VISIBLE);
                    // is_album 0 shows formatted original and after-coupon prices with the volume;
                    // any other value hides the volume, blanks the old price and shows the
                    // subtitle in place of the new price.
                    if (items.get(position).getIs_album() == 0) {
                        ((CommodityHolder) holder).volumeText.setVisibility(View.VISIBLE);
                        ((CommodityHolder) holder).oldPriceText.setText("原价 ¥" + PriceFormatter.format(items.get(position).getPrice_pre()));
                        ((CommodityHolder) holder).newPriceText.setText("券后 ¥" + PriceFormatter.format(items.get(position).getPrice_behind()));
                    } else {
                        ((CommodityHolder) holder).volumeText.setVisibility(View.GONE);
                        ((CommodityHolder) holder).oldPriceText.setText("");
                        ((CommodityHolder) holder).newPriceText.setText(content);
                    }
                    ((CommodityHolder) holder).volumeText.setText("月销 " + items.get(position).getVolume());
                    // Fewer than 100 monthly sales shows the new tag: a volume of 99 shows it and
                    // 100 hides it.
                    if (items.get(position).getVolume() < 100) {
                        ((CommodityHolder) holder).newTagImage.setVisibility(View.VISIBLE);
                    } else {
                        ((CommodityHolder) holder).volumeText.setVisibility(View.VISIBLE);
                        ((CommodityHolder) holder).newTagImage.setVisibility(View.GONE);
                    }


                } else {
                    ((CommodityHolder) holder).nameText.setText("" + items.get(position).getTitle());
                    ((CommodityHolder) holder).quanText.setVisibility(View.GONE);
                    ((CommodityHolder) holder).oldPriceText.setText("");
                    ((CommodityHolder) holder).newPriceText.setText(items.get(position).getSubtitle());
                }
            } else if (holder.getItemViewType() == TYPE_SPECIAL) {

                // A special row always has a non-null ppzc because getItemType sends null to
                // TYPE_COMMODITY; an empty list hides the horizontal list but keeps the button
                // text visible.
                if (items.get(position).getPpzc().size() == 0) {
                    ((SpecialHolder) holder).listLayout.setVisibility(View.GONE);
                    ((SpecialHolder) holder).listButtonText.setVisibility(View.VISIBLE);
                } else {
                    ((SpecialHolder) holder).listLayout.setVisibility(View.VISIBLE);
                    ((SpecialHolder) holder).listButtonText.setVisibility(View.VISIBLE);

                    // A fresh horizontal LinearLayoutManager and BrandAdapter are attached on
                    // every bind, replacing what a recycled holder carried.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    // The count comes from ppzc_total rather than from the size of ppzc, for
                    // example 全部12件.
                    String num = "全部" + items.get(position).getPpzc_total() + "件";
                    ((SpecialHolder) holder).listNumText.setText(num);
                    ((SpecialHolder) holder).listView.setLayoutManager(linearLayoutManager);

                    specialAdapter = new BrandAdapter(context, items.get(position).getPpzc());
                    ((SpecialHolder) holder).nameText.setText(items.get(position).getTitle());
                    ((SpecialHolder) holder).moneyText.setText("" + items.get(position).getPrice_text());
                    ((SpecialHolder) holder).listView.setAdapter(specialAdapter);

                    specialAdapter.setListener(new BrandAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int index) {
                            Intent intent = new Intent(context, CommodityDetailsActivity.class);
                            // The position captured at bind time and the tapped index pick the
                            // brand entry; its item_id is sent as a string extra, with tag all, to
                            // CommodityDetailsActivity.
                            intent.putExtra("item_id", "" + items.get(position).getPpzc().get(index).getItem_id());
                            intent.putExtra("tag", "all");
                            context.startActivity(intent);
                        }
                    });
                }

            } else if (holder.getItemViewType() == TYPE_NATIVE) {
                // Native rows load their image from url, not from cover, with the same placeholder
                // and error image.
                RequestOptions options = new RequestOptions();
                options.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);

                if (context != null) {
                    Glide.with(context).load(items.get(position).getUrl())
                            .apply(options).into(((NativeHolder) holder).imageView);
                }

                ((NativeHolder) holder).nameText.setText("" + items.get(position).getSubtitle());
                // The img src is a drawable resource id, resolved by the ImageGetter below.
                String html = "<img src='2130903042'> " + items.get(position).getTitle();
                ((NativeHolder) holder).timeText.setText(Html.fromHtml(html,
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                // Resolved the same way as the commodity title image, but the
                                // bounds start at top 1, so the image is drawn one pixel shorter
                                // than its intrinsic height.
                                int id = Integer.parseInt(source);
                                Drawable drawable = ContextCompat.getDrawable(context, id);
                                drawable.setBounds(0, 1, drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        }, null));

                // Expired native rows show an indicator image that slides 16 px left and back, 300
                // ms each way, repeating without end because of REVERSE mode.
                if (items.get(position).isIs_expired()) {
                    ((NativeHolder) holder).nativeImageView.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(0, -16, 0, 0);
                    animation.setDuration(300);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    ((NativeHolder) holder).nativeImageView.setAnimation(animation);
                    // setAnimation attaches the animation to the view, and start makes it begin on
                    // the next frame.
                    animation.start();
                } else {
                    ((NativeHolder) holder).nativeImageView.setVisibility(View.GONE);
                }
            }
            // A new listener is installed on every bind and captures that bind's position;
            // insertItem and removeItem rebind rows so the captured value follows list changes.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = (int) event.getX();
                            upY = (int) event.getY();

                            // Only ACTION_UP reports, pairing it with the last stored ACTION_DOWN
                            // point; nothing is reported without a listener or for a
                            // LoadMoreViewHolder.
                            if (touchListener != null && !(holder instanceof LoadMoreViewHolder)) {
                                touchListener.onItemTouch(holder, position, downX, downY, upX, upY);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true claims ACTION_DOWN, which is what lets this listener receive
                    // the later ACTION_UP of the same gesture.
                    return true;
                }
            });
        }
    }

    @Override
    public int getDataCount() {
        // A null list counts as no data.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemType(int position) {
        // Example: position 5 with id 0 is TYPE_NATIVE; with id 7 and a null ppzc it is
        // TYPE_COMMODITY; with id 7 and an empty ppzc list it is TYPE_SPECIAL.
        return position == 0 ? TYPE_HEADER : (position == 1 ? TYPE_SECOND_HEADER : (position == 2 ? TYPE_FOOTER :
                (items.get(position).getId() == 0 ? TYPE_NATIVE :
                        (items.get(position).getPpzc() == null ? TYPE_COMMODITY : TYPE_SPECIAL))));
    }

    /**
     * notifyDataSetChanged after the insert rebinds every row, so each touch listener captures its
     * shifted position.
     */
    public void insertItem(int index, CommodityInfo.DataBeanX.DataBean info) {
        items.add(index, info);
        notifyItemInserted(index);
        notifyDataSetChanged();
    }

    /**
     * Rows after index are rebound, so the positions captured by their listeners match the shorter
     * list.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
        // The range runs from index to the end of the adapter: with an item count of 10 after
        // removing index 4, the call rebinds positions 4 to 9.
        notifyItemRangeChanged(index, getItemCount() - index);
    }

    /**
     * Views of a commodity row taken from home_newestcommodity_layout and filled in
     * bindContentViewHolder.
     */
    private class CommodityHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView nameText;
        private TextView timeText;
        private TextView oldPriceText;
        private TextView newPriceText;
        private TextView quanText;
        private TextView volumeText;
        private ImageView newTagImage;
        private ImageView tagImage;

        public CommodityHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            newPriceText = (TextView) itemView.findViewById(R.id.commodity_new_price);
            coverImage = (ImageView) itemView.findViewById(R.id.commodity_img);
            quanText = (TextView) itemView.findViewById(R.id.commodity_quan);
            volumeText = (TextView) itemView.findViewById(R.id.commodity_volume);
            newTagImage = (ImageView) itemView.findViewById(R.id.newcommodity);
        }
    }

    /**
     * Views of a native row; nativeImageView is the one that carries the expiry animation.
     */
    private class NativeHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameText;
        private TextView timeText;
        private TextView oldPriceText;
        private ImageView nativeImageView;

        public NativeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.commodity_name);
            timeText = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceText = (TextView) itemView.findViewById(R.id.commodity_old_price);
            imageView = (ImageView) itemView.findViewById(R.id.commodity_img);
            nativeImageView = (ImageView) itemView.findViewById(R.id.native_img);
        }
    }

    /**
     * Views of a special row, including the nested horizontal RecyclerView for the brand list and
     * the layout that is hidden when that list is empty.
     */
    private class SpecialHolder extends RecyclerView.ViewHolder {

        private RecyclerView listView;
        private TextView nameText;
        private TextView moneyText;
        private TextView listNumText;
        private TextView listButtonText;
        private LinearLayout listLayout;

        public SpecialHolder(View itemView) {
            super(itemView);

            listView = (RecyclerView) itemView.findViewById(R.id.special_list);
            nameText = (TextView) itemView.findViewById(R.id.special_name);
            moneyText = (TextView) itemView.findViewById(R.id.special_money);
            listNumText = (TextView) itemView.findViewById(R.id.commit_listnum);
            listLayout = (LinearLayout) itemView.findViewById(R.id.list_linner);
            listButtonText = (TextView) itemView.findViewById(R.id.list_view);
        }
    }

    /**
     * The header, second-header and footer holders only wrap caller views, and binding skips them.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private class SecondHeaderHolder extends RecyclerView.ViewHolder {

        public SecondHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the row holder, its bound position and the press and release points in the row's
     * own coordinates.
     */
    public interface OnCommodityTouchListener {
        void onItemTouch(RecyclerView.ViewHolder viewHolder, int position, int downX, int downY, int upX, int upY);
    }
}
