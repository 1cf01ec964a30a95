/*
 * Binds related video entries to a RecyclerView through BaseLoadMoreAdapter's content hooks.
 * Position 0 is a header that reuses the view passed to addHeaderView. Other positions inflate a
 * video card filled from videos.get(position): the avatar and cover load through Glide, then the
 * author name and title are set, then either ad styling or the play count, duration, a report
 * toast and an author tap that opens VideoAuthorActivity. The cover size is measured from the
 * screen width on the first card bind and cached. Each card's touch listener stores press and
 * release points and passes both to the VideoRelateTouchListener on release.
 */
package com.bradavio.fastpat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.VideoAuthorActivity;
import com.bradavio.fastpat.model.VideoRelateInfo;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.view.CircleImageView;

import java.util.List;

public class VideoRelateAdapter extends BaseLoadMoreAdapter {
    private List<VideoRelateInfo.DataBean> videos;
    /**
     * Optional. Rows still consume touches while it is null.
     */
    private VideoRelateTouchListener touchListener;
    private View headerView;
    private Activity activity;
    private RequestOptions requestOptions;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    /**
     * The constructor's activity. It is copied into activity on each card bind, which the toast,
     * the density lookup and the author-page intent use.
     */
    private Activity context;
    /**
     * Press and release coordinates relative to the touched row. They are shared by every row and
     * overwritten by each gesture.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;
    /**
     * Zero means not yet measured. The first card bind fills both values, and later binds skip the
     * measurement.
     */
    double itemWidth=0;
    double itemHeight=0;

    public VideoRelateAdapter(Activity context, List<VideoRelateInfo.DataBean> videoListBeans) {
        super(context);
        this.videos = videoListBeans;
        this.context=context;
    }

    /**
     * The header view is kept for position 0. Set it before the list lays out position 0, since a
     * null view makes the RecyclerView.ViewHolder constructor throw.
     */
    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Called on release with the holder, the position captured when the row was bound, and the
     * press and release points.
     */
    public interface VideoRelateTouchListener {
        void onItemTouch(RecyclerView.ViewHolder holder, int position, int downX, int downY, int upX, int upY);
    }

    public void setOnItemTouchListener(VideoRelateTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        // Cards are inflated fresh. A header reuses the single stored view, so only one header
        // holder can wrap it. Any other type returns null.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.activity_videoitem, parent, false);
            recyclerViewHolder = new VideoRelateViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = headerView;
            recyclerViewHolder = new HeaderViewHolder(view);
        }
        return recyclerViewHolder;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof VideoRelateViewHolder) {
            activity=context;
            // A new options object is created on every card bind. Placeholder and error drawables
            // are set first, then the fit and size below.
            requestOptions= new RequestOptions();
            requestOptions.placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt);
            // Sizing example: a 1440 px wide screen with density 4 gives itemWidth 1440 - 4 * 16 =
            // 1376 and itemHeight 1376 * 720 / 1280 = 774. An empty density string counts as 1.
            if(itemHeight==0) {
                String density = DeviceUtils.getDensity(activity);
                double mDensity = Double.parseDouble(density.equals("") ? "1" : density);
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                itemWidth = width - mDensity * 16;
                //图片是 720 1280
                itemHeight = itemWidth * 720 / 1280;
            }
            requestOptions.fitCenter().placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt).override((int)itemWidth,
                    (int)itemHeight);

            // The avatar load uses Glide defaults; only the cover below applies requestOptions.
            Glide.with(((VideoRelateViewHolder) holder).avatarView).load(videos.get(position).getAuthor().getAvatar()).into(((VideoRelateViewHolder) holder).avatarView);
            ((VideoRelateViewHolder) holder).titleView.setText(videos.get(position).getAuthor().getName());
            ((VideoRelateViewHolder) holder).detailView.setText(DeviceUtils.toHalfWidth(videos.get(position).getTitle()));

            Glide.with(((VideoRelateViewHolder) holder).coverView).load(videos.get(position).getCover()).apply(requestOptions).into(((VideoRelateViewHolder) holder).coverView);
            // Ad entries hide the play icon and the duration
            if (videos.get(position).getId().equals("广告")) {
                ((VideoRelateViewHolder) holder).suspendIcon.setVisibility(View.GONE);
                ((VideoRelateViewHolder) holder).reportView.setText("广告");
                ((VideoRelateViewHolder) holder).timeLayout.setVisibility(View.GONE);
                // A recycled video row's listeners go, so a tap anywhere on the ad is the ad's.
                ((VideoRelateViewHolder) holder).reportView.setOnClickListener(null);
                ((VideoRelateViewHolder) holder).reportView.setClickable(false);
                ((VideoRelateViewHolder) holder).authorLayout.setOnClickListener(null);
                ((VideoRelateViewHolder) holder).authorLayout.setClickable(false);
            } else {
                ((VideoRelateViewHolder) holder).timeLayout.setVisibility(View.VISIBLE);
                ((VideoRelateViewHolder) holder).playCountView.setText(videos.get(position).getPlayCnt() + "次");
                // Duration is parsed from a string. 90 becomes 01分30秒, while 60 or less shows as
                // plain seconds.
                int duration = Integer.valueOf(videos.get(position).getDuration());
                if (duration > 60) {
                    int min = duration / 60;
                    int second = duration % 60;
                    ((VideoRelateViewHolder) holder).durationView.setText(String.format("%02d",min)+"分"+String.format("%02d",second)+"秒");
                } else {
                    ((VideoRelateViewHolder) holder).durationView.setText(duration + "秒");

                }
                ((VideoRelateViewHolder) holder).suspendIcon.setVisibility(View.VISIBLE);
                ((VideoRelateViewHolder) holder).reportView.setText("举报");
                ((VideoRelateViewHolder) holder).reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
                    }
                });
                ((VideoRelateViewHolder) holder).authorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uid extra passes the author id. The entry is looked up at click time
                        // with the position captured at bind.
                        Intent intent = new Intent(activity, VideoAuthorActivity.class);
                        intent.putExtra("uid",videos.get(position).getAuthor().getUid());
                        activity.startActivity(intent);

                    }
                });


            }
            // Returning true for every action keeps the rest of each gesture flowing to this row
            // after ACTION_DOWN, so the ACTION_UP branch runs.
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
                            // position is final per bind. The notifyDataSetChanged in addItem
                            // rebinds every row, which replaces these listeners with ones holding
                            // the shifted positions.
                            if (touchListener != null)
                                touchListener.onItemTouch(holder, position, downX, downY, upX, upY);
                            break;
                    }
                    return true;
                }
            });
        }


    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public int getItemType(int position) {
        // Only position 0 is a header; the rest are video cards.
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * Inserts into the caller's list, announces the new row, then rebinds everything so every
     * row's listeners hold positions that match the new order.
     */
    public void addItem(int position, VideoRelateInfo.DataBean videoListBean) {
        videos.add(position, videoListBean);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }


    /**
     * Looks up every view a card fills once per inflation. authorLayout is the tap target for the
     * author page.
     */
    private class VideoRelateViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView titleView;
        private TextView detailView;
        private ImageView suspendIcon;
        private ImageView coverView;
        private TextView reportView;
        private TextView playCountView;
        private RelativeLayout authorLayout;
        private TextView durationView;
        private LinearLayout timeLayout;

        public VideoRelateViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.video_icon);
            titleView = (TextView) view.findViewById(R.id.video_title);
            detailView = (TextView) view.findViewById(R.id.video_details);
            suspendIcon = (ImageView) view.findViewById(R.id.video_suspend);
            coverView = (ImageView) view.findViewById(R.id.video_img);
            reportView = (TextView) view.findViewById(R.id.video_bs);
            playCountView = (TextView) view.findViewById(R.id.video_num);
            durationView = (TextView) view.findViewById(R.id.video_time);
            authorLayout = (RelativeLayout) view.findViewById(R.id.author);
            timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);


        }
    }

    /**
     * Adds no fields. The header shows whatever view was handed to addHeaderView.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(final View headerView) {
            super(headerView);
        }
    }


}
