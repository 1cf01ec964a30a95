/*
 * Binds a list of commodity entries to three RecyclerView row layouts. getItemViewType picks each
 * row's type from the entry's id and ppzc field, onCreateViewHolder inflates the matching layout
 * into a private holder, and onBindViewHolder fills that holder from the same entry. Each row, and
 * each brand cell inside a brand row, reports taps through one OnItemClickListener, using the
 * outer adapter position captured at bind time. addItem and removeItem edit the shared list and
 * then rebind rows so those captured positions stay current.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bradavio.fastpat.utils.DateUtils;

import java.util.ArrayList;

public class HomeCommodityAdapter2 extends RecyclerView.Adapter {




    /**
     * Used for Glide loads and for building the horizontal layout manager of brand rows.
     */
    private Context context;
    public static final int TYPE_NEWEST = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_NATIVE = 2;
    private CommodityInfo  commodityInfo;
    private BrandAdapter  brandAdapter;
    /**
     * The constructor replaces this empty list with the caller's list without copying it, so
     * addItem and removeItem change the caller's list as well.
     */
    private ArrayList<CommodityInfo.DataBeanX.DataBean>   items=new ArrayList<>();
    private LayoutInflater  inflater;
    /**
     * Null until setOnItemClickListener is called; each click path checks it before reporting.
     */
    private OnItemClickListener   itemClickListener;




    public HomeCommodityAdapter2(Context context, ArrayList<CommodityInfo.DataBeanX.DataBean>  items) {
          inflater=LayoutInflater.from(context);
          this.items=items;
          this.context=context;
    }


    public void setOnItemClickListener(OnItemClickListener  listener){
          this.itemClickListener=listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields TYPE_NEWEST, TYPE_SPECIAL or TYPE_NATIVE, so one of the
        // three branches below always assigns holder.
        RecyclerView.ViewHolder   holder=null;
        View  view=null;
        if (viewType == TYPE_NEWEST) {
              view=inflater.inflate(R.layout.home_newestcommodity_layout,parent,false);
              holder=new HomeNewestViewHolder(view);
        }
        if (viewType == TYPE_SPECIAL) {
              view=inflater.inflate(R.layout.home_specialcommodity_layout,parent,false);
              holder=new HomeSpecialViewHolder(view);
        }
        if(viewType==TYPE_NATIVE){
              view=inflater.inflate(R.layout.home_newest_native_layout,parent,false);
              holder=new HomeNativeViewHolder(view);

          }
            return holder;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder.getItemViewType()==TYPE_NEWEST){
            RequestOptions options = new RequestOptions();
            options.centerCrop().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
            // centerCrop fills the image view, and the same placeholder image shows while loading
            // and when the load fails.
            Glide.with(context).load(items.get(position).getCover()).apply(options).into(((HomeNewestViewHolder) holder).imageView);

            (( HomeNewestViewHolder)holder).titleView.setText(""+items.get(position).getTitle());
            (( HomeNewestViewHolder)holder).timeView.setText(""+ DateUtils.formatRemainingTime(items.get(position).getDeadline()));

            // Holders are recycled, so both branches below set the old-price view's visibility
            // explicitly; otherwise a row without a coupon could keep showing a previous row's
            // crossed-out price.
            String  priceStr=items.get(position).getSubtitle();

            // Subtitle holds "original price，price after coupon"
            if(priceStr.indexOf("原价") != -1 && priceStr.indexOf("券后") != -1){
                // The split is at the last full-width comma: "原价 ¥99，券后 ¥79" gives oldStr "原价 ¥99"
                // and newStr "券后 ¥79".
                int  startIndex=priceStr.lastIndexOf("，");
                String oldStr=priceStr.substring(0,startIndex);
                String  newStr=priceStr.substring(startIndex+1,priceStr.length());
                (( HomeNewestViewHolder)holder).oldPriceView.setVisibility(View.VISIBLE);
                (( HomeNewestViewHolder)holder).oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                (( HomeNewestViewHolder)holder).oldPriceView.setText(oldStr);
                (( HomeNewestViewHolder)holder).newPriceView.setText(newStr);
            }else{
                (( HomeNewestViewHolder)holder).oldPriceView.setVisibility(View.GONE);
                (( HomeNewestViewHolder)holder).newPriceView.setText(priceStr);
            }

        }else if (holder.getItemViewType()==TYPE_SPECIAL){
             // Each bind gives the nested list a new horizontal manager and a new BrandAdapter
             // over this entry's ppzc list.
             LinearLayoutManager   manager=new LinearLayoutManager(context);
             manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            (  (HomeSpecialViewHolder)holder).brandList.setLayoutManager(manager);
             // The field is overwritten on every brand-row bind, so it refers only to the most
             // recently bound row's adapter.
             brandAdapter=new BrandAdapter(context,items.get(position).getPpzc());
            (  (HomeSpecialViewHolder)holder).nameView.setText(items.get(position).getTitle());
            (  (HomeSpecialViewHolder)holder).brandList.setAdapter(brandAdapter);
            // A brand cell tap is reported with the inner cell's holder and the outer row
            // position; childPosition is not forwarded.
            brandAdapter.setListener(new BrandAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, int childPosition) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(holder, position);
                    }
                }
            });

        }else{
            // Entries with id 0 take this branch: the image comes from getUrl instead of getCover,
            // the subtitle fills the time view, and the old-price view gets a fixed label.
            RequestOptions options = new RequestOptions();
            options.centerCrop().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
            Glide.with(context).load(items.get(position).getUrl()).apply(options).into(((HomeNativeViewHolder) holder).imageView);

            (( HomeNativeViewHolder)holder).titleView.setText(""+items.get(position).getTitle());
            (( HomeNativeViewHolder)holder).timeView.setText(""+ items.get(position).getSubtitle());
            (( HomeNativeViewHolder)holder).oldPriceView.setText("广告");

        }



        // Set again on every bind so the captured position matches the entry now shown; a reused
        // holder gets a new listener for its new entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(holder, position);
                }
            }

        });

    }


    @Override
    public int getItemCount() {
        // Returns 0 when the constructor was given a null list.
        if(items!=null){
            return  items.size();
        }
        return  0;
    }

    @Override
    public int getItemViewType(int position) {
        // An id of 0 makes a native row whatever ppzc holds; otherwise a null ppzc makes a newest
        // row and any non-null ppzc, even an empty one, a brand row. Example: id 5 with a null
        // ppzc gives TYPE_NEWEST.
        return items.get(position).getId()==0?TYPE_NATIVE:items.get(position).getPpzc()==null?TYPE_NEWEST:TYPE_SPECIAL;
    }


    /**
     * The position may range from 0 to the list size; after the insert notice,
     * notifyDataSetChanged rebinds every row so the click listeners capture the shifted positions.
     */
    public void addItem(int position,CommodityInfo.DataBeanX.DataBean  item){
        items.add(position,item);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }


    /**
     * The position must name an existing row. Rows after it are rebound, so their listeners get
     * their new positions.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }


    /**
     * Holds a brand row's title and its nested horizontal brand list.
     */
    private   class HomeSpecialViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private RecyclerView brandList;

        public HomeSpecialViewHolder(View itemView) {
            super(itemView);
            brandList=itemView.findViewById(R.id.special_list);
            nameView=itemView.findViewById(R.id.special_name);

        }
    }

    /**
     * Views of a commodity row: cover image, title, the DateUtils.formatRemainingTime text for the
     * deadline, and the two price labels.
     */
    private   class HomeNewestViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView timeView;
        private TextView oldPriceView;
        private TextView newPriceView;
        private ImageView imageView;
        public HomeNewestViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.commodity_name);
            timeView=itemView.findViewById(R.id.commodity_time);
            oldPriceView=itemView.findViewById(R.id.commodity_old_price);
            newPriceView=itemView.findViewById(R.id.commodity_new_price);
            imageView=itemView.findViewById(R.id.commodity_img);

        }
    }


    /**
     * Looks up the same view ids as the commodity row, here in the native row layout.
     */
    private  class HomeNativeViewHolder  extends RecyclerView.ViewHolder{
      private ImageView imageView;
      private TextView  titleView;
      private  TextView  timeView;
      private TextView  oldPriceView;

        public HomeNativeViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.commodity_name);
            timeView=itemView.findViewById(R.id.commodity_time);
            oldPriceView=itemView.findViewById(R.id.commodity_old_price);
            imageView=itemView.findViewById(R.id.commodity_img);
        }
    }


    /**
     * Receives the tapped holder and the adapter position captured when that row was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }


}
