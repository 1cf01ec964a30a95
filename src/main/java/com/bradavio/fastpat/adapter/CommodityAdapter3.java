/*
 * Feeds a home-page product list through a load-more base adapter, turning each CommodityInfo item
 * into one of four row kinds. getItemType picks the kind from the position and the item's fields,
 * createContentViewHolder inflates the matching layout or wraps the view given to setHeaderView,
 * and bindContentViewHolder fills the row. Every bound content row gets a touch listener that
 * writes the finger-down and finger-up coordinates into adapter-wide fields and reports the
 * release to the CommodityClickListener. Brand taps inside a special row reuse those same fields.
 * The items list is the caller's own list object, edited in place by insertItem and removeItem.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CommodityAdapter3 extends BaseLoadMoreAdapter {
    /**
     * Row view types: getItemType returns one of these four values and createContentViewHolder
     * builds the matching holder.
     */
    public static final int TYPE_NEWEST = 0;
    public static final int TYPE_SPECIAL = 1;//专场界面
    public static final int TYPE_NATIVE = 2;
    public static final int TYPE_HEADER = 3;//首页头部界面
    private CommodityClickListener clickListener;
    private LayoutInflater layoutInflater;
    /**
     * Holds the BrandAdapter of the most recently bound special row; each special bind replaces
     * it, so it refers to one row at a time.
     */
    private BrandAdapter specialAdapter;
    /**
     * The constructor replaces this empty list with the caller's list, so edits made here or by
     * the caller are seen on both sides.
     */
    private ArrayList<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private CommodityInfo commodityInfo;
    private Context context;


    /**
     * These four values are shared by every row, so the latest touch on any row overwrites them;
     * MotionEvent.getX/getY give them in that row's own view coordinates.
     */
    private int upX = 0;//手指抬起时的X轴坐标
    private int upY = 0;//手指抬起时的Y轴坐标
    private int downX = 0;//手指按下时的X轴坐标
    private int downY = 0;//手指按下时的Y轴坐标
    /**
     * Wrapped as the TYPE_HEADER row, so it must be set before the row at position 0 is created;
     * otherwise the header holder is built around null.
     */
    private View headerView;

    public CommodityAdapter3(Context context, ArrayList<CommodityInfo.DataBeanX.DataBean> items) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(CommodityClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Notifies an insertion at 0 so the list creates the header row; getItemType maps position 0
     * to TYPE_HEADER whether or not a header was set.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the four constants.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_NEWEST) {
            View root = layoutInflater.inflate(R.layout.home_newestcommodity_layout, parent, false);
            holder = new NewestHolder(root);
        }
        if (viewType == TYPE_SPECIAL) {
            View root = layoutInflater.inflate(R.layout.home_specialcommodity_layout, parent, false);
            holder = new SpecialHolder(root);
        }
        if (viewType == TYPE_NATIVE) {
            View root = layoutInflater.inflate(R.layout.home_newest_native_layout, parent, false);
            holder = new NativeHolder(root);
        }
        if (viewType == TYPE_HEADER) {
            // The header row uses the stored view as it is, with no inflation.
            View root = headerView;
            holder = new HeaderHolder(root);
        }
        return holder;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HeaderHolder) {
            // the header view is supplied by setHeaderView and is not bound here
        } else {

            if (holder instanceof NewestHolder) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
                // The cover is fit-centred, and the same placeholder image shows while it loads
                // and if loading fails.
                Glide.with(context).load(items.get(position).getCover()).apply(requestOptions).into(((NewestHolder) holder).coverView);

                String commodityName = null;
                // is_tmall 0 picks the tb icon and any other value picks tm. The icon goes in as
                // an HTML img tag whose src is the drawable resource id written in decimal, which
                // the ImageGetter below parses back.
                if (items.get(position).getIs_tmall() == 0) {
                    commodityName = "<img src='" + R.mipmap.tb + "'> " + items.get(position).getTitle();
                } else {
                    commodityName = "<img src='" + R.mipmap.tm + "'> " + items.get(position).getTitle();
                }
                ((NewestHolder) holder).nameView.setText(Html.fromHtml(commodityName, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // source is the id string placed in the img tag above, so parseInt
                        // recovers the resource id.
                        int id = Integer.parseInt(source);

                        Drawable d = ContextCompat.getDrawable(context, id);
                        // Html draws an image only inside explicit bounds; here the icon keeps its
                        // intrinsic size.
                        d.setBounds(0, 0,
                                d.getIntrinsicWidth(),
                                d.getIntrinsicHeight());
                        return d;
                    }
                }, null));

                ((NewestHolder) holder).timeView.setText(items.get(position).getPrice_text() + "");
                // Passing through String.valueOf keeps the decimal digits as printed, so the
                // subtraction is exact: pre 29.9 and behind 19.9 give 10.0, shown as "10元券".
                // intValue then truncates, so 29.9 minus 20.5 gives 9.4, shown as 9.
                BigDecimal pre = new BigDecimal(String.valueOf(items.get(position).getPrice_pre()));
                BigDecimal behind = new BigDecimal(String.valueOf(items.get(position).getPrice_behind()));
                int quan = pre.subtract(behind).intValue();
                ((NewestHolder) holder).quanView.setText(quan + "元券");
                String subtitle = items.get(position).getSubtitle();
                // Items selling under 100 a month show the new badge; 100 or more hide it. Both
                // branches set visibility because holders are recycled.
                if (items.get(position).getVolume() < 100) {
                    ((NewestHolder) holder).newBadgeView.setVisibility(View.VISIBLE);
                } else {
                    ((NewestHolder) holder).newBadgeView.setVisibility(View.GONE);
                }
                ((NewestHolder) holder).volumeView.setText("月销 " + items.get(position).getVolume());
                // The formatted old and new prices appear only when the subtitle contains both
                // "原价" and "券后". Otherwise the subtitle itself becomes the price line and the
                // old-price view is hidden.
                if (subtitle.indexOf("原价") != -1 && subtitle.indexOf("券后") != -1) {
                    ((NewestHolder) holder).oldPriceView.setVisibility(View.VISIBLE);
                    ((NewestHolder) holder).oldPriceView.setText("原价 ¥" + PriceFormatter.format(items.get(position).getPrice_pre()));
                    ((NewestHolder) holder).newPriceView.setText("券后 ¥" + PriceFormatter.format(items.get(position).getPrice_behind()));

                } else {
                    ((NewestHolder) holder).oldPriceView.setVisibility(View.GONE);
                    ((NewestHolder) holder).newPriceView.setText(subtitle + "");
                }

            } else if (holder instanceof SpecialHolder) {

                // A new horizontal layout manager and BrandAdapter are built on every bind,
                // replacing whatever the recycled holder had.
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ((SpecialHolder) holder).specialList.setLayoutManager(manager);
                // getPpzc is non-null here because getItemType gives TYPE_SPECIAL only when it is.
                specialAdapter = new BrandAdapter(context, items.get(position).getPpzc());
                ((SpecialHolder) holder).specialName.setText(items.get(position).getTitle());


                ((SpecialHolder) holder).specialList.setAdapter(specialAdapter);
                specialAdapter.setListener(new BrandAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder brandHolder, int brandPosition) {
                        // The outer row position is passed, not brandPosition, together with the last
                        // recorded touch coordinates.
                        clickListener.onItemClick(brandHolder, position, downX, downY, upX, upY);
                    }
                });
            } else if (holder instanceof NativeHolder) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
                // Native rows load their image from getUrl, not getCover.
                Glide.with(context).load(items.get(position).getUrl()).apply(requestOptions).into(((NativeHolder) holder).coverView);
                ((NativeHolder) holder).nameView.setText(items.get(position).getSubtitle() + "");
                // Same image-in-HTML step as the newest row, here with the red icon before the
                // title.
                String commodityName = "<img src='" + R.mipmap.red + "'> " + items.get(position).getTitle();
                ((NativeHolder) holder).timeView.setText(Html.fromHtml(commodityName, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        int id = Integer.parseInt(source);

                        Drawable d = ContextCompat.getDrawable(context, id);
                        // A top edge of 1 starts the icon's box one pixel lower and makes it one
                        // pixel shorter than the drawable.
                        d.setBounds(0, 1,
                                d.getIntrinsicWidth(),
                                d.getIntrinsicHeight());
                        return d;
                    }
                }, null));

                // Expired items show the native image sliding 16 pixels left and back every 300
                // ms, with no end; other items hide it.
                if (items.get(position).isIs_expired()) {
                    ((NativeHolder) holder).nativeImageView.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new
                            TranslateAnimation(0, -16, 0, 0);
                    animation.setDuration(300);
                    animation.setRepeatCount(TranslateAnimation.INFINITE);
                    animation.setRepeatMode(TranslateAnimation.REVERSE);
                    ((NativeHolder) holder).nativeImageView.setAnimation(animation);
                    animation.start();
                } else {
                    ((NativeHolder) holder).nativeImageView.setVisibility(View.GONE);
                }


            }

            // Attached to every non-header row. Returning true consumes the whole gesture, and a
            // tap is reported on finger-up without comparing the down and up points; ACTION_MOVE
            // does nothing.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: //按下
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE: //移动
                            break;
                        case MotionEvent.ACTION_UP: //抬起
                            upX = (int) event.getX();
                            upY = (int) event.getY();
                            if (clickListener != null) {
                                // Rows held by a LoadMoreViewHolder are kept out of the click
                                // callback.
                                if (!(holder instanceof LoadMoreViewHolder)) {
                                    clickListener.onItemClick(holder, position, downX, downY, upX, upY);
                                }
                            }
                            break;
                    }

                    return true;
                }
            });
        }


    }

    @Override
    public int getDataCount() {
        // A null list counts as zero content rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemType(int position) {
        // Position 0 is always the header slot, and positions at or past the list end fall back to
        // TYPE_NEWEST.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            if (position < items.size()) {
                // An item with id 0 is native and one with a null ppzc is newest; any other item
                // is special, e.g. id 5 with a non-null ppzc gives TYPE_SPECIAL.
                if (items.get(position).getId() == 0) {
                    return TYPE_NATIVE;
                } else if (items.get(position).getPpzc() == null) {
                    return TYPE_NEWEST;
                }
                if (items.get(position).getPpzc() != null) {
                    return TYPE_SPECIAL;
                } else return TYPE_NEWEST;
            } else return TYPE_NEWEST;
        }

    }

    /**
     * A position above the current size is ignored with no notice, and a position equal to the
     * size appends. After the exact insert notice, notifyDataSetChanged rebinds every row, so the
     * positions captured in listeners match again.
     */
    public void insertItem(int position, CommodityInfo.DataBeanX.DataBean spe) {
        if (position <= items.size()) {
            items.add(position, spe);
            notifyItemInserted(position);
            notifyDataSetChanged();
        }
    }

    /**
     * position must be a valid index in items, because ArrayList.remove throws
     * IndexOutOfBoundsException otherwise.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Later rows are rebound, so their listeners get their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Views of a TYPE_NEWEST row, found by id once when the holder is created.
     */
    private class NewestHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView oldPriceView;
        private TextView newPriceView;
        private ImageView newBadgeView;
        private ImageView badgeIcon;
        private TextView quanView;
        private TextView volumeView;
        private ImageView coverView;

        public NewestHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.commodity_name);
            timeView = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceView = (TextView) itemView.findViewById(R.id.commodity_old_price);
            newPriceView = (TextView) itemView.findViewById(R.id.commodity_new_price);
            coverView = (ImageView) itemView.findViewById(R.id.commodity_img);
            quanView = (TextView) itemView.findViewById(R.id.commodity_quan);
            volumeView = (TextView) itemView.findViewById(R.id.commodity_volume);
            newBadgeView = (ImageView) itemView.findViewById(R.id.newcommodity);
        }
    }

    /**
     * Views of a TYPE_NATIVE row; native_img carries the expiry animation.
     */
    private class NativeHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView oldPriceView;
        private ImageView coverView;
        private TextView timeView;
        private ImageView nativeImageView;

        public NativeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.commodity_name);
            timeView = (TextView) itemView.findViewById(R.id.commodity_time);
            oldPriceView = (TextView) itemView.findViewById(R.id.commodity_old_price);
            coverView = (ImageView) itemView.findViewById(R.id.commodity_img);
            nativeImageView = (ImageView) itemView.findViewById(R.id.native_img);
        }
    }

    /**
     * A special row: a title plus a nested horizontal list of brands.
     */
    private class SpecialHolder extends RecyclerView.ViewHolder {
        private RecyclerView specialList;

        private TextView specialName;

        public SpecialHolder(View itemView) {
            super(itemView);
            specialList = (RecyclerView) itemView.findViewById(R.id.special_list);
            specialName = (TextView) itemView.findViewById(R.id.special_name);
        }
    }

    /**
     * Wraps the external header view and adds no fields.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the holder, the outer row position and the shared touch coordinates; for a brand
     * tap the holder is the inner brand row's holder.
     */
    public interface CommodityClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position, int downX, int downY, int upX, int upY);


    }
}
