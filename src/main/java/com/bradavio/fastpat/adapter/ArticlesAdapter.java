/*
 * Feeds a RecyclerView from the first element of the articles list. It shows a header row at
 * position 0, then item rows from getData(), and, once isToEnd() is true, brand rows from
 * getRelate_brand() after them. getDataCount, getItemType and the grid span lookup all read the
 * same isToEnd() flag and getData() size, so they agree on where item rows end and brand rows
 * begin. Each bound row gets a touch listener that stores press and release coordinates in fields
 * shared by all rows, then reports them with the position the row was bound at. removeItem edits
 * those same lists.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ArticlesInfo;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.utils.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends BaseLoadMoreAdapter {
    private View headerView;

    /**
     * Last ACTION_DOWN and ACTION_UP coordinates seen by any row's touch listener. All rows share
     * them and each new gesture overwrites them.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;

    private CommodityInfo commodity;

    /**
     * View types returned by getItemType. createContentViewHolder builds a holder only for
     * TYPE_COMMODITY, TYPE_SPECIAL and TYPE_HEADER, and returns null for any other value.
     */
    public static final int TYPE_COMMODITY = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_SPECIAL_LIST = 2;
    public static final int TYPE_HEADER = 3;

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Only element 0 is ever read. It holds the item list, the brand list and the isToEnd flag.
     */
    private List<ArticlesInfo.DataBeanX> articles = new ArrayList<>();

    private BrandAdapter brandAdapter;

    private OnItemTouchListener clickListener;

    public interface OnItemTouchListener {
        public void onItemTouch(RecyclerView.ViewHolder holder, int position, int downX, int downY, int upX, int upY);
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        this.clickListener = listener;
    }

    /**
     * The header is a ready-made view for position 0; set it before that position is created.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    public ArticlesAdapter(Context context, List<ArticlesInfo.DataBeanX> articles) {
        super(context);
        this.layoutInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so later edits to it show up here.
        this.articles = articles;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The type constants differ, so at most one of these separate checks matches.
        if (viewType == TYPE_COMMODITY) {
            View view = layoutInflater.inflate(R.layout.home_newestcommodity_layout, parent, false);
            viewHolder = new CommodityHolder(view);
        }
        if (viewType == TYPE_SPECIAL) {
            View view = layoutInflater.inflate(R.layout.activity_special_item, parent, false);
            viewHolder = new ArticleSpecialHolder(view);
        }
        if (viewType == TYPE_HEADER) {
            // No inflation here: every header holder wraps the same headerView object.
            viewHolder = new HeaderHolder(headerView);
        }
        return viewHolder;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header rows get no binding and no touch listener.
        if (!(holder instanceof HeaderHolder)) {
            if (holder instanceof CommodityHolder) {
                // Brand rows follow the data rows, so their index starts past getData().
                int brandIndex = position - articles.get(0).getData().size();
                // fitCenter keeps the whole cover visible, and the same placeholder shows while
                // loading and on error.
                RequestOptions options = new RequestOptions();
                options.fitCenter()
                        .placeholder(R.mipmap.mcommodity_zwt)
                        .error(R.mipmap.mcommodity_zwt);

                Glide.with(context)
                        .load(articles.get(0).getRelate_brand().get(brandIndex).getCover())
                        .apply(options)
                        .into(((CommodityHolder) holder).imageView);

                String html = "";

                // A getIs_tmall() of 0 picks R.mipmap.taobao and any other value picks
                // R.mipmap.tianmao. The resource id is written as the img src so the ImageGetter
                // below can load it.
                if (articles.get(0).getRelate_brand().get(brandIndex).getIs_tmall() == 0) {
                    html = "<img src='" + R.mipmap.taobao + "'> " + articles.get(0).getRelate_brand().get(brandIndex).getTitle();
                } else {
                    html = "<img src='" + R.mipmap.tianmao + "'> " + articles.get(0).getRelate_brand().get(brandIndex).getTitle();
                }
                ((CommodityHolder) holder).nameView.setText(Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Parses the src text back into a resource id. setBounds to the intrinsic
                        // size is needed because a drawable with empty bounds draws nothing.
                        int drawId = Integer.parseInt(source);
                        Drawable drawable = ContextCompat.getDrawable(context, drawId);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));

                String time = "";
                // Brand rows show getPrice_text() in the time slot.
                time = articles.get(0).getRelate_brand().get(brandIndex).getPrice_text();
                ((CommodityHolder) holder).timeView.setText("" + time);

                String subtitleTxt = articles.get(0).getRelate_brand().get(brandIndex).getSubtitle();//小标题

                BigDecimal subPre=new BigDecimal(String.valueOf(articles.get(0).getRelate_brand().get(brandIndex).getPrice_pre()));
                BigDecimal subBehind=new BigDecimal(String.valueOf(articles.get(0).getRelate_brand().get(brandIndex).getPrice_behind()));
                int quan=subPre.subtract(subBehind).intValue();
                ((CommodityHolder) holder).couponView.setVisibility(View.GONE);

                String subTxtOne = "原价";
                String subTxtTwo = "券后";
                // If the subtitle contains both labels subTxtOne and subTxtTwo, both prices are
                // shown with those labels. Otherwise the old-price view is hidden and the subtitle
                // itself takes the new-price slot.
                if (subtitleTxt.indexOf(subTxtOne) != -1 && subtitleTxt.indexOf(subTxtTwo) != -1) {
                    ((CommodityHolder) holder).oldPriceView.setVisibility(View.VISIBLE);
                    ((CommodityHolder) holder).oldPriceView.setText("原价 " + "¥" + PriceFormatter.format(articles.get(0).getRelate_brand().get(brandIndex).getPrice_pre()));
                    ((CommodityHolder) holder).newPriceView.setText("券后 " + "¥" + PriceFormatter.format(articles.get(0).getRelate_brand().get(brandIndex).getPrice_behind()));
                } else {
                    ((CommodityHolder) holder).oldPriceView.setVisibility(View.GONE);
                    ((CommodityHolder) holder).newPriceView.setText(subtitleTxt);
                }
            } else if (holder instanceof ArticleSpecialHolder) {
                // centerCrop fills the image box, and item rows use a different placeholder
                // resource from brand rows.
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.mipmap.commodity_zwt)
                        .error(R.mipmap.commodity_zwt);

                // Item rows index getData() directly by the adapter position.
                Glide.with(context)
                        .load(articles.get(0).getData().get(position).getCover())
                        .apply(options)
                        .into(((ArticleSpecialHolder) holder).imageView);

                Bitmap specBm;
                if(articles.get(0).getData().get(position).getIs_tmall()==0){//淘宝标
                    specBm= BitmapFactory.decodeResource(context.getResources(), R.mipmap.taobao);
                }else{
                    specBm= BitmapFactory.decodeResource(context.getResources(), R.mipmap.tianmao);
                }
                // The span covers indexes 0 to 4, exactly the letters of icon, so the image
                // replaces them. The trailing space then separates the image from the title
                // appended next.
                ImageSpan span=new ImageSpan(context, specBm);
                SpannableString stringSpan=new SpannableString("icon ");
                stringSpan.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ArticleSpecialHolder) holder).titleView.setText(stringSpan);
                ((ArticleSpecialHolder) holder).titleView.append(""+articles.get(0).getData().get(position).getTitle());

                ((ArticleSpecialHolder) holder).volumeView.setText("月销 "+articles.get(0).getData().get(position).getVolume());
                ((ArticleSpecialHolder) holder).timeView.setText(""+ DateUtils.formatRemainingTime(articles.get(0).getData().get(position).getDeadline()));
                ((ArticleSpecialHolder) holder).oldPriceView.setText("券后 "+"¥"+PriceFormatter.format(articles.get(0).getData().get(position).getPrice_behind()));
                ((ArticleSpecialHolder) holder).moneyView.setText("原价 "+"¥"+PriceFormatter.format(articles.get(0).getData().get(position).getPrice_pre()));

                // Both prices go through their string form into BigDecimal, so the subtraction
                // works on the printed decimals. For example, 29.9 and 19.9 give 10.0, shown as
                // 10. intValue drops any fraction, so 29.9 and 20.0 give 9.
                BigDecimal subPre=new BigDecimal(String.valueOf(articles.get(0).getData().get(position).getPrice_pre()));
                BigDecimal subBehind=new BigDecimal(String.valueOf(articles.get(0).getData().get(position).getPrice_behind()));
                int quan=subPre.subtract(subBehind).intValue();
                ((ArticleSpecialHolder) holder).couponView.setText(quan+"元券");
            }
            // Returning true consumes every event, so the row's own click handling never runs and
            // this callback is the only tap path. The down coordinates are read back at ACTION_UP,
            // and position is the value captured at bind time.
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
                            // Reports nothing when no listener is set or when the holder is a
                            // LoadMoreViewHolder.
                            if (clickListener != null && !(holder instanceof LoadMoreViewHolder)) {
                                clickListener.onItemTouch(holder, position, downX, downY, upX, upY);
                            }
                            break;
                        // A cancelled gesture reports nothing, and the stored down coordinates
                        // stay until the next press.
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * With 10 items and 4 brands the count is 14 once isToEnd() is true, and 10 otherwise. No
     * header is counted here, and articles must hold at least one element.
     */
    @Override
    public int getDataCount() {
        int count = 0;
        if (articles != null) {
            boolean flag = articles.get(0).isToEnd();
            if (flag) {//表示已到底部，列表附上
                count = articles.get(0).getData().size() + articles.get(0).getRelate_brand().size();
            } else {//表示未到底部，无列表
                count = articles.get(0).getData().size();
            }
        }

        return count;
    }

    /**
     * Position 0 is the header before any other check. With 10 items and isToEnd() true, positions
     * 1 to 9 are TYPE_SPECIAL and positions from 10 on are TYPE_COMMODITY.
     */
    @Override
    public int getItemType(int position) {
        if (position == 0) {//第一个位置为header
            return TYPE_HEADER;
        } else {
            if (articles.get(0).isToEnd()) {//已到底部，需判断列表
                if (position < articles.get(0).getData().size()) {
                    return TYPE_SPECIAL;
                } else {
                    return TYPE_COMMODITY;
                }
            } else {//未到底部，列表为0
                return TYPE_SPECIAL;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; other layout managers place rows
        // unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Repeats getItemType's split but has no header case, so position 0 goes through the
            // same split. Item rows span the full width and brand rows take one cell each; with a
            // span count of 2, brands sit two per line.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = 0;
                    if (articles.get(0).isToEnd()) {//已到底部，需判断列表
                        if (position < articles.get(0).getData().size()) {
                            viewType = TYPE_SPECIAL;
                        } else {
                            viewType = TYPE_COMMODITY;
                        }
                    } else {//未到底部，列表为0
                        viewType = TYPE_SPECIAL;
                    }

                    return viewType == TYPE_SPECIAL ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Removes the row's entry from articles.get(0): a data row, or past them a brand row. Later
     * rows are rebound, so their listeners get their new positions.
     */
    public void removeItem(int position) {
        // With 10 items, position 3 removes getData() entry 3 and position 12 removes brand entry
        // 2.
        if (position < articles.get(0).getData().size()) {
            articles.get(0).getData().remove(position);
        } else {
            articles.get(0).getRelate_brand().remove(position - articles.get(0).getData().size());
        }
        notifyItemRemoved(position);
        // The range runs from the removed slot to the end of the list: getItemCount() - position
        // rows.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Views for a brand row, looked up once per inflated home_newestcommodity_layout.
     */
    private class CommodityHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView oldPriceView;
        private TextView newPriceView;
        private ImageView imageView;
        private TextView couponView;
        private ImageView badgeView;

        public CommodityHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.commodity_name);
            timeView = (TextView) view.findViewById(R.id.commodity_time);
            oldPriceView = (TextView) view.findViewById(R.id.commodity_old_price);
            newPriceView = (TextView) view.findViewById(R.id.commodity_new_price);
            imageView = (ImageView) view.findViewById(R.id.commodity_img);
            couponView = (TextView) view.findViewById(R.id.commodity_quan);
        }
    }

    /**
     * Views for an item row in activity_special_item. volumeView comes from the commodity_volume
     * id in that layout.
     */
    private class ArticleSpecialHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moneyView;
        private TextView timeView;
        private ImageView imageView;
        private TextView couponView;
        private TextView volumeView;
        private TextView oldPriceView;

        public ArticleSpecialHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.special_title);
            moneyView = (TextView) view.findViewById(R.id.special_money);
            timeView = (TextView) view.findViewById(R.id.special_time);
            imageView = (ImageView) view.findViewById(R.id.special_img);
            couponView = (TextView) view.findViewById(R.id.special_quan);
            volumeView = (TextView) view.findViewById(R.id.commodity_volume);
            oldPriceView = (TextView) view.findViewById(R.id.special_oldmoney);
        }
    }

    /**
     * Only wraps the header view; it looks up no child views.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds a nested RecyclerView and a name label found in the view it is given.
     */
    private class SpecialListHolder extends RecyclerView.ViewHolder {
        private RecyclerView specialList;
        private TextView nameView;

        public SpecialListHolder(View view) {
            super(view);
            specialList = (RecyclerView) view.findViewById(R.id.special_list);
            nameView = (TextView) view.findViewById(R.id.special_name);
        }
    }
}
