/*
 * Binds author video entries to a RecyclerView through the content hooks of BaseLoadMoreAdapter.
 * Position 0 is reported as a header that reuses the view supplied through addHeaderView. Other
 * positions inflate a video card and fill it from videos.get(position): the avatar and cover load
 * through Glide, then the author name and title are set, then either ad styling or the play count,
 * duration and a report action. The cover size comes from the screen width on the first card bind
 * and is cached in itemWidth and itemHeight. Each card gets a touch listener that stores press and
 * release points and passes them to the registered listener on release.
 */
package com.bradavio.fastpat.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.VideoauthorInfo;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.view.CircleImageView;

import java.util.List;

public class VideoAuthorAdapter extends BaseLoadMoreAdapter {
    private List<VideoauthorInfo.DataBean.ListBean> videos;
    /**
     * Optional. Touches are still consumed while it is null; they are just not reported.
     */
    private VideoItemTouchListener touchListener;
    private View headerView;
    private Activity activity;
    private RequestOptions requestOptions;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    /**
     * The same activity the constructor received. It is copied into activity on each card bind and
     * used for the density lookup, the window service and the report toast.
     */
    private Activity context;
    /**
     * Press and release coordinates, relative to the touched row. They are shared by every row and
     * overwritten by each gesture.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;
    /**
     * Zero means not yet measured. The first card bind fills both values, and later binds reuse
     * them.
     */
    double itemWidth=0;
    double itemHeight=0;

    public VideoAuthorAdapter(Activity context, List<VideoauthorInfo.DataBean.ListBean> videoListBeans) {
        super(context);
        this.videos = videoListBeans;
        this.context=context;
    }

    /**
     * The view is kept in headerView and handed out for the header type. It must be set before
     * position 0 is created, because RecyclerView.ViewHolder throws on a null item view.
     */
    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Called on release with the holder, the position captured when the row was bound, and both
     * the press and release points.
     */
    public interface VideoItemTouchListener {
        void onItemTouch(RecyclerView.ViewHolder holder, int position, int downX, int downY, int upX, int upY);
    }

    public void setOnItemTouchListener(VideoItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        // Header holders wrap the one stored headerView instead of inflating a layout. Any other
        // type leaves the result null.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.activity_videoitem, parent, false);
            recyclerViewHolder = new VideoItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = headerView;
            recyclerViewHolder = new HeaderViewHolder(view);
        }
        return recyclerViewHolder;
    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof VideoItemViewHolder) {
            activity=context;
            // A new options object is built on every card bind. Placeholder and error drawables
            // are set before the size options below.
            requestOptions= new RequestOptions();
            requestOptions.placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt);
            // Sizing example: a 1080 px wide screen with density 3 gives itemWidth 1080 - 3 * 16 =
            // 1032 and itemHeight 1032 * 720 / 1280 = 580.5, which the override call truncates to
            // 580. An empty density string counts as 1.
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

            // The avatar loads without requestOptions; only the cover below uses the sized
            // options.
            Glide.with(((VideoItemViewHolder) holder).avatarView).load(videos.get(position).getAuthor().getAvatar()).into(((VideoItemViewHolder) holder).avatarView);
            ((VideoItemViewHolder) holder).titleView.setText(videos.get(position).getAuthor().getName());
            ((VideoItemViewHolder) holder).detailView.setText(DeviceUtils.toHalfWidth(videos.get(position).getTitle()));

            Glide.with(((VideoItemViewHolder) holder).coverView).load(videos.get(position).getCover()).apply(requestOptions).into(((VideoItemViewHolder) holder).coverView);
            // Ad entries hide the play icon and the duration
            if (videos.get(position).getId().equals("广告")) {
                ((VideoItemViewHolder) holder).suspendIcon.setVisibility(View.GONE);
                ((VideoItemViewHolder) holder).reportView.setText("广告");
                ((VideoItemViewHolder) holder).timeLayout.setVisibility(View.GONE);
                // A recycled video row's listeners go, so a tap anywhere on the ad is the ad's.
                ((VideoItemViewHolder) holder).reportView.setOnClickListener(null);
                ((VideoItemViewHolder) holder).reportView.setClickable(false);
            } else {
                ((VideoItemViewHolder) holder).timeLayout.setVisibility(View.VISIBLE);
                ((VideoItemViewHolder) holder).playCountView.setText(videos.get(position).getPlayCnt() + "次");
                // Duration arrives as a string and is parsed here. Anything above 60 splits into
                // minutes and seconds, so 125 becomes 02分05秒. 60 or less shows as plain seconds,
                // so 60 reads 60秒.
                int duration = Integer.valueOf(videos.get(position).getDuration());
                if (duration > 60) {
                    int min = duration / 60;
                    int second = duration % 60;
                    ((VideoItemViewHolder) holder).durationView.setText(String.format("%02d",min)+"分"+String.format("%02d",second)+"秒");
                } else {
                    ((VideoItemViewHolder) holder).durationView.setText(duration + "秒");

                }
                ((VideoItemViewHolder) holder).suspendIcon.setVisibility(View.VISIBLE);
                ((VideoItemViewHolder) holder).reportView.setText("举报");
                ((VideoItemViewHolder) holder).reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            // Returning true for every action keeps this row receiving the rest of each gesture
            // after ACTION_DOWN, which the ACTION_UP branch depends on.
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
                            // position is the final value captured at bind time. The full rebind
                            // that addItem triggers replaces these listeners with ones holding the
                            // shifted positions.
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
        // Only position 0 is a header; every other position is a video card.
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * notifyItemInserted announces the single new row. The notifyDataSetChanged that follows
     * rebinds every row, so each listener captures the position its row has after the shift.
     */
    public void addItem(int position, VideoauthorInfo.DataBean.ListBean videoListBean) {
        videos.add(position, videoListBean);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }


    /**
     * Holds every view a video card fills, looked up once when the card is inflated.
     */
    private class VideoItemViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView titleView;
        private TextView detailView;
        private ImageView suspendIcon;
        private ImageView coverView;
        private TextView reportView;
        private TextView playCountView;
        private TextView durationView;
        private LinearLayout timeLayout;

        public VideoItemViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.video_icon);
            titleView = (TextView) view.findViewById(R.id.video_title);
            detailView = (TextView) view.findViewById(R.id.video_details);
            suspendIcon = (ImageView) view.findViewById(R.id.video_suspend);
            coverView = (ImageView) view.findViewById(R.id.video_img);
            reportView = (TextView) view.findViewById(R.id.video_bs);
            playCountView = (TextView) view.findViewById(R.id.video_num);
            durationView = (TextView) view.findViewById(R.id.video_time);
            timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        }
    }

    /**
     * Adds no fields. The header's content is whatever view the caller passed to addHeaderView.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(final View headerView) {
            super(headerView);
        }
    }


}
