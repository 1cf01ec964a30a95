/*
 * Binds general video list entries to a RecyclerView through BaseLoadMoreAdapter's content hooks.
 * Every content row is a video card, and this class defines no header type. The cover size and
 * Glide request options are prepared once in the constructor and reused by each bind. A bind fills
 * the avatar, author name, title, play count and cover from videos.get(position). It then either
 * styles the row as an ad, or shows the duration, a report toast and an author tap that opens
 * VideoAuthorActivity. Each row's touch listener stores press and release points and reports both
 * to the VideoListTouchListener on release.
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
import com.bradavio.fastpat.model.VideoListInfo;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.view.CircleImageView;

import java.util.List;

public class VideoListAdapter extends BaseLoadMoreAdapter {
    private List<VideoListInfo.DataBean.ListBean> videos;
    /**
     * Optional. Rows still consume touches while it is null.
     */
    private VideoListTouchListener touchListener;
    private Activity activity;
    /**
     * One instance is shared by all binds. Each bind reapplies the same fit and size settings to
     * it.
     */
    private RequestOptions requestOptions;
    /**
     * Press and release coordinates relative to the touched row. They are shared by every row and
     * overwritten by each gesture.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;
    /**
     * Computed once in the constructor from the screen width and not measured again later.
     */
    double itemWidth;
    double itemHeight;

    public VideoListAdapter(Activity context, List<VideoListInfo.DataBean.ListBean> videoViewData) {
        super(context);
        this.videos = videoViewData;
        requestOptions= new RequestOptions();
        activity=context;

        requestOptions.placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt);

        // Sizing example: a 720 px wide screen with density 2 gives itemWidth 720 - 2 * 16 = 688
        // and itemHeight 688 * 720 / 1280 = 387. An empty density string counts as 1.
        String density = DeviceUtils.getDensity(activity);
        double mDensity = Double.parseDouble(density.equals("") ? "1" : density);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        itemWidth = width - mDensity * 16;
        //图片是 720 1280
        itemHeight = itemWidth * 720 / 1280;
    }

    public interface VideoListTouchListener {
        void onItemTouch(RecyclerView.ViewHolder holder, int position, int downX, int downY, int upX, int upY);
    }

    public void setOnItemTouchListener(VideoListTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every content row uses the same card layout.
        View view = inflater.inflate(R.layout.activity_videoitem, parent, false);
        return new VideoListViewHolder(view);

    }

    @Override
    public void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoListViewHolder) {
            // Reapplying fitCenter and override to the shared instance leaves it with identical
            // values on every bind.
            requestOptions.fitCenter().placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt).override((int)itemWidth,
                    (int)itemHeight);
            Glide.with(((VideoListViewHolder) holder).avatarView).load(videos.get(position).getAuthor().getAvatar()).into(((VideoListViewHolder) holder).avatarView);
            ((VideoListViewHolder) holder).titleView.setText(videos.get(position).getAuthor().getName());
            ((VideoListViewHolder) holder).detailView.setText(DeviceUtils.toHalfWidth(videos.get(position).getTitle()));
            ((VideoListViewHolder) holder).playCountView.setText(videos.get(position).getPlayCnt() + "次");

            // The play count above is set for every entry, ads included. The cover is the only
            // load that uses the sized options.
            Glide.with(((VideoListViewHolder) holder).coverView).load(videos.get(position).getCover()).apply(requestOptions).into(((VideoListViewHolder) holder).coverView);
            // Ad entries hide the play icon and the duration
            if (videos.get(position).getId().equals("广告")) {
                ((VideoListViewHolder) holder).suspendIcon.setVisibility(View.GONE);
                ((VideoListViewHolder) holder).reportView.setText("广告");
                ((VideoListViewHolder) holder).timeLayout.setVisibility(View.GONE);
                // A recycled video row's listeners go, so a tap anywhere on the ad is the ad's.
                ((VideoListViewHolder) holder).reportView.setOnClickListener(null);
                ((VideoListViewHolder) holder).reportView.setClickable(false);
                ((VideoListViewHolder) holder).authorLayout.setOnClickListener(null);
                ((VideoListViewHolder) holder).authorLayout.setClickable(false);
            } else {
                ((VideoListViewHolder) holder).timeLayout.setVisibility(View.VISIBLE);
                // Duration is parsed from a string. 61 becomes 01分01秒, while 60 or less shows as
                // plain seconds.
                int duration = Integer.valueOf(videos.get(position).getDuration());
                if (duration > 60) {
                    int min = duration / 60;
                    int second = duration % 60;
                    ((VideoListViewHolder) holder).durationView.setText(String.format("%02d",min)+"分"+String.format("%02d",second)+"秒");
                } else {
                    ((VideoListViewHolder) holder).durationView.setText(duration + "秒");
                }
                ((VideoListViewHolder) holder).suspendIcon.setVisibility(View.VISIBLE);
                ((VideoListViewHolder) holder).reportView.setText("举报");
                ((VideoListViewHolder) holder).reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
                    }
                });
                ((VideoListViewHolder) holder).authorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uid extra carries the author id. The entry is read when the click
                        // happens, using the position captured at bind time.
                        Intent intent = new Intent(activity, VideoAuthorActivity.class);
                        intent.putExtra("uid",videos.get(position).getAuthor().getUid());
                        activity.startActivity(intent);

                    }
                });
            }
            // Returning true for every action keeps the row receiving the rest of each gesture
            // after ACTION_DOWN, so ACTION_UP arrives here.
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
                            // position is the value captured at bind. addItem rebinds all rows, so
                            // the listeners then hold the shifted positions.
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

    /**
     * notifyItemInserted announces the new row. notifyDataSetChanged then rebinds every row, so
     * the click and touch listeners capture the positions as they are after the shift.
     */
    public void addItem(int position, VideoListInfo.DataBean.ListBean videoViewData) {
        videos.add(position, videoViewData);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    /**
     * Holds every view a card fills. authorLayout is the tap target that opens the author page.
     */
    private class VideoListViewHolder extends RecyclerView.ViewHolder {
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

        public VideoListViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.video_icon);
            titleView = (TextView) view.findViewById(R.id.video_title);
            detailView = (TextView) view.findViewById(R.id.video_details);
            suspendIcon = (ImageView) view.findViewById(R.id.video_suspend);
            coverView = (ImageView) view.findViewById(R.id.video_img);
            reportView = (TextView) view.findViewById(R.id.video_bs);
            playCountView = (TextView) view.findViewById(R.id.video_num);
            authorLayout = (RelativeLayout) view.findViewById(R.id.author);
            durationView = (TextView) view.findViewById(R.id.video_time);
            timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        }
    }


}
