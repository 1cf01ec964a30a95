/*
 * Supplies a home-screen RecyclerView through BaseLoadMoreAdapter's hooks. getItemType maps each
 * position to a slot or data type, createContentViewHolder wraps the views given to addHeader1–4
 * and addFooter or inflates a row layout, and bindContentViewHolder fills data rows from the item
 * list by holder class. Slot views must be added before their positions are laid out, because
 * RecyclerView.ViewHolder rejects a null item view. Rows that get past the slot checks get a touch
 * listener that stores coordinates in adapter fields and reports each release to one
 * OnItemTouchListener. Brand cells instead open CommodityDetailsActivity directly.
 */
package com.bradavio.fastpat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * Home feed adapter whose first five adapter positions are fixed header and footer slots over the
 * same item list, so data rows start at index 5.
 */
public class MixedCommodityAdapter extends BaseLoadMoreAdapter {


    /**
     * Used for Glide loads, the drawable lookups in the ImageGetters, the nested layout managers
     * and starting the details activity.
     */
    private Context context;
    /**
     * Types 0–2 are data rows chosen from item fields; types 3–7 are the position-based slots
     * assigned in getItemType.
     */
    public static final int TYPE_NEWEST = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_NATIVE = 2;
    public static final int TYPE_HEADER_1 = 3;
    public static final int TYPE_HEADER_2 = 4;
    public static final int TYPE_HEADER_3 = 5;
    public static final int TYPE_HEADER_4 = 6;
    public static final int TYPE_FOOTER = 7;
    private CommodityInfo commodityInfo;
    /**
     * Each view stays null until its add method is called; createContentViewHolder wraps it
     * exactly as stored.
     */
    private View header1View;
    private View header2View;
    private View header3View;
    private View header4View;
    private View footerView;
    /**
     * Reassigned on every brand-row bind, so it refers only to the latest bound row's adapter.
     */
    private BrandAdapter brandAdapter;
    private ArrayList<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Null until setOnItemTouchListener is called; release events are not reported while it is
     * null.
     */
    private OnItemTouchListener touchListener;
    /**
     * Last touch-down and touch-up coordinates, in the touched row's local pixels, held in fields
     * shared by all rows.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;


    public MixedCommodityAdapter(Context context, ArrayList<CommodityInfo.DataBeanX.DataBean> items) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Each add method stores its view and announces an insert at its fixed slot: header 1 at 0,
     * header 2 at 1, header 3 at 2, header 4 at 3.
     */
    public void addHeader1(View view) {
        this.header1View = view;
        notifyItemInserted(0);
    }

    public void addHeader2(View view) {
        this.header2View = view;
        notifyItemInserted(1);
    }

    public void addHeader3(View view) {
        this.header3View = view;
        notifyItemInserted(2);
    }

    public void addHeader4(View view) {
        this.header4View = view;
        notifyItemInserted(3);
    }

    /**
     * The footer slot is position 4, not the end of the list; positions at or past the list size
     * also get the footer type.
     */
    public void addFooter(View view) {
        this.footerView = view;
        notifyItemInserted(4);
    }

    public View getHeader1View() {
        return header1View;
    }


    public void setOnItemTouchListener(OnItemTouchListener listener) {
        this.touchListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // getItemType only yields types 0–7, and each of them is matched by one branch below.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_NEWEST) {
            view = layoutInflater.inflate(R.layout.home_newestcommodity_layout, parent, false);
            holder = new NewestViewHolder(view);
        }
        if (viewType == TYPE_SPECIAL) {
            view = layoutInflater.inflate(R.layout.home_specialcommodity_layout, parent, false);
            holder = new SpecialViewHolder(view);
        }
        if (viewType == TYPE_NATIVE) {
            view = layoutInflater.inflate(R.layout.home_newest_native_layout, parent, false);
            holder = new NativeViewHolder(view);

        }
        // Slot types wrap the stored views without inflating any layout.
        if (viewType == TYPE_HEADER_1) {
            view = header1View;
            holder = new Header1ViewHolder(view);
        }
        if (viewType == TYPE_HEADER_2) {
            view = header2View;
            holder = new Header2ViewHolder(view);
        }
        if (viewType == TYPE_HEADER_3) {
            view = header3View;
            holder = new Header3ViewHolder(view);
        }
        if (viewType == TYPE_HEADER_4) {
            view = header4View;
            holder = new Header4ViewHolder(view);
        }
        // The footer view is wrapped in Header4ViewHolder, so binding it returns at the
        // Header4ViewHolder check.
        if (viewType == TYPE_FOOTER) {
            view = footerView;
            holder = new Header4ViewHolder(view);
        }
        return holder;
    }





    /**
     * Suppresses the lint warning about a touch listener that consumes events without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // Header and footer holders get no binding and no touch listener
        if (holder instanceof Header1ViewHolder) {
            return;
        } else if (holder instanceof Header2ViewHolder) {
            return;
        } else if (holder instanceof Header3ViewHolder) {
            return;
        } else if (holder instanceof Header4ViewHolder) {
            return;
        } else if (holder instanceof FooterViewHolder) {
            return;
        } else if (holder instanceof NewestViewHolder) {
            RequestOptions options = new RequestOptions();
            // fitCenter keeps the whole cover visible, and the same placeholder image shows while
            // loading and on error.
            options.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
            if (context != null) {
                Glide.with(context).load(items.get(position).getCover()).apply(options).into(((NewestViewHolder) holder).imageView);
            }
            // An empty url or an is_album of 1 selects the coupon layout, with both prices, coupon
            // value and monthly volume; any other entry gets the second layout, which hides those
            // views and uses a different title badge.
            if (items.get(position).getUrl().equals("") || items.get(position).getIs_album() == 1) {
                ((NewestViewHolder) holder).oldPriceView.setVisibility(View.VISIBLE);
                ((NewestViewHolder) holder).newPriceView.setVisibility(View.VISIBLE);

                ((NewestViewHolder) holder).timeView.setText("" + items.get(position).getPrice_text());
                // The coupon value is price_pre minus price_behind, built from their string forms
                // and truncated toward zero by intValue: 59.9 and 39.9 give 20, and 30.5 and 20
                // give 10.
                int quan = new BigDecimal(String.valueOf(items.get(position).getPrice_pre())).subtract(new BigDecimal(String.valueOf(items.get(position).getPrice_behind()))).intValue();
                ((NewestViewHolder) holder).quanView.setText(quan + "元券");
                ((NewestViewHolder) holder).quanView.setVisibility(View.VISIBLE);
                // The img src is a drawable resource id resolved by the ImageGetter
                String str = "";
                // An is_tmall of 0 picks one badge image and any other value picks the other; the
                // badge is placed before the title.
                if (items.get(position).getIs_tmall() == 0) {
                    str = "<img src='2130903218'> ";
                    str = str + items.get(position).getTitle();
                } else {
                    str = "<img src='2130903236'> ";
                    str = str + items.get(position).getTitle();

                }
                ((NewestViewHolder) holder).titleView.setText(Html.fromHtml(str, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String name) {

                        // Turns the src attribute back into the int resource id and loads that
                        // drawable.
                        int id = Integer.parseInt(name);

                        Drawable drawable = ContextCompat.getDrawable(context, id);

                        // Bounds must be set for the image span to draw; the top of 1 here,
                        // against -2 in the other layout, gives the two badges slightly different
                        // drawn heights.
                        drawable.setBounds(0, 1, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));


                String priceStr = items.get(position).getSubtitle();


                // Only the choice of layout depends on the subtitle text; the prices shown are
                // rebuilt from price_pre and price_behind through PriceFormatter. Without both
                // markers, the subtitle itself becomes the new-price text and the volume and
                // old-price views are hidden.
                if (priceStr.indexOf("原价") != -1 && priceStr.indexOf("券后") != -1) {
                    ((NewestViewHolder) holder).volumeView.setVisibility(View.VISIBLE);
                    ((NewestViewHolder) holder).oldPriceView.setText("原价 \u00a5" + PriceFormatter.format(items.get(position).getPrice_pre()));
                    ((NewestViewHolder) holder).newPriceView.setText("券后 \u00a5" + PriceFormatter.format(items.get(position).getPrice_behind()));

                } else {
                    ((NewestViewHolder) holder).volumeView.setVisibility(View.GONE);
                    ((NewestViewHolder) holder).oldPriceView.setVisibility(View.GONE);
                    ((NewestViewHolder) holder).newPriceView.setText(priceStr);

                }
                ((NewestViewHolder) holder).volumeView.setText("月销 " + items.get(position).getVolume());

                // Entries with fewer than 100 monthly sales show the new tag: a volume of 99 shows
                // it, and 100 hides it.
                if (items.get(position).getVolume() < 100) {
                    ((NewestViewHolder) holder).newTagView.setVisibility(View.VISIBLE);
                } else
                    ((NewestViewHolder) holder).newTagView.setVisibility(View.GONE);

            } else {
                ((NewestViewHolder) holder).oldPriceView.setVisibility(View.GONE);
                ((NewestViewHolder) holder).newPriceView.setVisibility(View.GONE);
                ((NewestViewHolder) holder).timeView.setText("" + items.get(position).getPrice_text());
                // This layout uses the same badge for every entry, whatever is_tmall holds.
                String str = "<img src='2130903243'> ";
                str = str + items.get(position).getTitle();
                ((NewestViewHolder) holder).titleView.setText(Html.fromHtml(str, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String name) {

                        int id = Integer.parseInt(name);

                        Drawable drawable = ContextCompat.getDrawable(context, id);

                        // Same bounds rule as the coupon layout, but with a top of -2.
                        drawable.setBounds(0, -2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));
                ((NewestViewHolder) holder).quanView.setVisibility(View.GONE);
                ((NewestViewHolder) holder).volumeView.setVisibility(View.GONE);

            }

        } else if (holder instanceof SpecialViewHolder) {

            // ppzc is non-null here, because getItemType yields SPECIAL only for a non-null ppzc;
            // an empty list hides the brand strip and shows listView instead.
            if (items.get(position).getPpzc().size() == 0) {
                ((SpecialViewHolder) holder).listLayout.setVisibility(View.GONE);
                ((SpecialViewHolder) holder).listView.setVisibility(View.VISIBLE);
            } else {
                ((SpecialViewHolder) holder).listLayout.setVisibility(View.VISIBLE);
                ((SpecialViewHolder) holder).listView.setVisibility(View.GONE);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ((SpecialViewHolder) holder).brandList.setLayoutManager(manager);
                // The label shows the total count: a ppzc_total of 12 gives "全部12件".
                String str = "全部" + items.get(position).getPpzc_total() + "件";
                ((SpecialViewHolder) holder).listNumView.setText(str);
                // Each bind creates a new horizontal manager and a new BrandAdapter over this
                // entry's ppzc list.
                brandAdapter = new BrandAdapter(context, items.get(position).getPpzc());
                ((SpecialViewHolder) holder).nameView.setText(items.get(position).getTitle());
                ((SpecialViewHolder) holder).brandList.setAdapter(brandAdapter);
                ((SpecialViewHolder) holder).moneyView.setText("" + items.get(position).getPrice_text());
                brandAdapter.setListener(new BrandAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int childPosition) {
                        // A brand cell tap opens the details activity for that cell's item_id,
                        // converted to a string, with tag "all"; position is the outer row
                        // captured at bind, and childPosition picks the cell.
                        Intent intent = new Intent(context, CommodityDetailsActivity.class);
                        intent.putExtra("item_id", items.get(position).getPpzc().get(childPosition).getItem_id() + "");
                        intent.putExtra("tag", "all");
                        context.startActivity(intent);
                    }
                });
            }

        } else if (holder instanceof NativeViewHolder) {
            // Rows with id 0: the image comes from getUrl with the banner placeholder, the badge
            // and title go into timeView at 15sp in #333333, and the subtitle goes into titleView.
            RequestOptions options = new RequestOptions();
            options.fitCenter().placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt);
            if (context!=null){
                Glide.with(context).load(items.get(position).getUrl()).apply(options).into(((NativeViewHolder) holder).imageView);

            }

            String str = "<img src='2130903042'> ";
            str = str + items.get(position).getTitle();
            (( NativeViewHolder)holder).timeView.setTextSize(15);
            (( NativeViewHolder)holder).timeView.setTextColor(Color.parseColor("#333333"));
            (( NativeViewHolder)holder).timeView.setText(Html.fromHtml(str, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String name) {

                    int id = Integer.parseInt(name);

                    Drawable drawable = ContextCompat.getDrawable(context, id);

                    drawable.setBounds(0, 1, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null));
            (( NativeViewHolder)holder).titleView.setText(items.get(position).getSubtitle());

            // Only expired entries show nativeImageView; the else branch hides it, so a recycled
            // holder does not keep showing it for an unexpired entry.
            if (items.get(position).isIs_expired()) {

                (( NativeViewHolder)holder).nativeImageView.setVisibility(View.VISIBLE);
                // Deltas are in pixels: x moves from 0 to -16 while y stays 0, and REVERSE with
                // INFINITE plays the 300 ms move back and forth without end.
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -16.0f, 0.0f, 0.0f);
                translateAnimation.setDuration(300);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                (( NativeViewHolder)holder).nativeImageView.setAnimation(translateAnimation);

                translateAnimation.start();
            } else
                (( NativeViewHolder)holder).nativeImageView.setVisibility(View.GONE);


        }

        // Returning true consumes every event, so the row's own click handling does not run and
        // taps reach callers only through touchListener.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Down coordinates are kept until the matching up; move and cancel events are
                    // consumed without further effect.
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        // Load-more holders are not reported, and the id argument is always 0.
                        if (null != touchListener && !(holder instanceof LoadMoreViewHolder)) {
                            touchListener.onItemTouch(holder, position, 0, downX, downY, upX, upY);
                        }
                        break;
                }
                return true;
            }
        });

    }


    @Override
    public int getDataCount() {
        // Returns 0 for a null list; the count includes list entries 0–4, which getItemType
        // assigns to slots.
        if (items != null) {
            return items.size();
        }
        return 0;
    }


    @Override
    public int getItemType(int position) {
        // Positions 0–4 become header 1, 2, 3, 4 and the footer only while they are below the list
        // size. With a size of 7, positions 5 and 6 are data rows and 7 onward are footers. With a
        // size of 2, positions 0 and 1 are headers and everything from 2 on is a footer. List
        // entries 0–4 are never shown as data.
        if (position < items.size()) {
            if (position == 0) {
                return TYPE_HEADER_1;
            } else if (position == 1) {
                return TYPE_HEADER_2;
            } else if (position == 2) {
                return TYPE_HEADER_3;
            } else if (position == 3) {
                return TYPE_HEADER_4;
            } else if (position == 4) {
                return TYPE_FOOTER;
            }
        } else
            return TYPE_FOOTER;
        // Only positions from 5 to size-1 reach this point: an id of 0 gives NATIVE, otherwise a
        // null ppzc gives NEWEST and a non-null one gives SPECIAL. Example: id 7 with a null ppzc
        // is NEWEST.
        if (position < items.size())

            return items.get(position).getId() == 0 ? TYPE_NATIVE : items.get(position).getPpzc() == null ? TYPE_NEWEST : TYPE_SPECIAL;

        else
            return TYPE_FOOTER;
    }


    /**
     * Because getItemType treats entries 0–4 as slots, inserting at an index below 5 pushes an
     * entry from a slot into the data range. notifyDataSetChanged then rebinds every row so the
     * captured positions update.
     */
    public void addItem(int position, CommodityInfo.DataBeanX.DataBean item) {
        items.add(position, item);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }


    /**
     * The position must name an existing entry. Later rows are rebound, so their listeners get
     * their new positions.
     */
    public void removeItem(int position) {
        // Removing at an index below 5 moves the entry that was at index 5 into a slot position.
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }


    /**
     * Marker holders: bindContentViewHolder recognizes these classes and returns before binding or
     * attaching a touch listener.
     */
    private class Header1ViewHolder extends RecyclerView.ViewHolder {
        public Header1ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Header2ViewHolder extends RecyclerView.ViewHolder {
        public Header2ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Header3ViewHolder extends RecyclerView.ViewHolder {
        public Header3ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Header4ViewHolder extends RecyclerView.ViewHolder {
        public Header4ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Views of a brand row: title, price text, total label, the nested brand list, and the
     * listView/listLayout pair that is toggled by whether ppzc is empty.
     */
    private class SpecialViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private RecyclerView brandList;
        private TextView listNumView;
        private TextView moneyView;
        private TextView listView;
        private LinearLayout listLayout;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            brandList = itemView.findViewById(R.id.special_list);
            nameView = itemView.findViewById(R.id.special_name);
            moneyView = itemView.findViewById(R.id.special_money);
            listNumView = itemView.findViewById(R.id.commit_listnum);
            listLayout = itemView.findViewById(R.id.list_linner);
            listView = itemView.findViewById(R.id.list_view);


        }
    }

    /**
     * Views of a commodity row, including the coupon label, monthly volume and new tag used by the
     * coupon layout.
     */
    private class NewestViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView oldPriceView;
        private TextView newPriceView;
        private ImageView imageView;
        private TextView quanView;
        private ImageView badgeView;
        private TextView volumeView;
        private ImageView newTagView;

        public NewestViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.commodity_name);
            timeView = itemView.findViewById(R.id.commodity_time);
            oldPriceView = itemView.findViewById(R.id.commodity_old_price);
            newPriceView = itemView.findViewById(R.id.commodity_new_price);
            imageView = itemView.findViewById(R.id.commodity_img);
            quanView = itemView.findViewById(R.id.commodity_quan);
            volumeView = itemView.findViewById(R.id.commodity_volume);
            newTagView = itemView.findViewById(R.id.newcommodity);


        }
    }

    /**
     * Views of a native row; nativeImageView carries the looping animation for expired entries.
     */
    private class NativeViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView nativeImageView;
        private TextView titleView;
        private TextView timeView;
        private TextView oldPriceView;

        public NativeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.commodity_name);
            timeView = itemView.findViewById(R.id.commodity_time);
            oldPriceView = itemView.findViewById(R.id.commodity_old_price);
            imageView = itemView.findViewById(R.id.commodity_img);
            nativeImageView = itemView.findViewById(R.id.native_img);
        }
    }


    /**
     * Receives the row's holder, its position captured at bind, an id the adapter always passes as
     * 0, and the down and up coordinates in the row's local pixels.
     */
    public interface OnItemTouchListener {
        void onItemTouch(RecyclerView.ViewHolder holder, int position, int id, int downX, int downY, int upX, int upY);
    }


}
