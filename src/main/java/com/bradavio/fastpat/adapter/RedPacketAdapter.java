/*
 * Shows red packet rows; only the first row carries an icon and a countdown timer. When the timer
 * reports that it has finished, the row's open layout shows and the saved countdown flag in
 * AppPrefs is cleared. Tapping a row's state layout notifies the listener, sets the flag again and
 * saves the current time to the hour. The next bind of row 0 reads that flag to choose its timer
 * length, so the click handler and the bind step share state only through AppPrefs.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ListItem;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.view.CountDownTimerTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RedPacketAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns each item's own type, but onCreateViewHolder ignores the type and
     * always inflates the red packet layout.
     */
    public static final int TYPE_RED_PACKET = 0;

    private OnItemClickListener clickListener;
    private LayoutInflater inflater;
    private ArrayList<ListItem> items;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
    public RedPacketAdapter(Context context, ArrayList<ListItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.red_packet_list_item, parent, false);
        RedPacketHolder holder = new RedPacketHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((RedPacketHolder) holder).timerText.setTag(Integer.valueOf(position));
        if (position == 0) {
            ((RedPacketHolder) holder).imageView.setImageResource(R.mipmap.red_packet_icon);
            // Uses 1 ms unless AppPrefs says a countdown is pending, in which case the length
            // comes from DateUtils.getMillisUntilNextHour.
            long timer = 1;
            if (AppPrefs.getCountdown()) {
                timer = DateUtils.getMillisUntilNextHour();
            }
            ((RedPacketHolder) holder).timerText.setTimer(timer, 1000);
            ((RedPacketHolder) holder).timerText.setOnTimerChangedListener(new CountDownTimerTextView.TimerChangedListener() {
                // On finish the state layout becomes enabled and selected, the open layout shows
                // and the timer layout hides; before that the reverse holds.
                @Override
                public void onTimerChanged(long millisUntilFinish, boolean finish) {
                    ((RedPacketHolder) holder).stateLayout.setEnabled(finish);
                    ((RedPacketHolder) holder).openLayout.setVisibility(finish ? View.VISIBLE : View.GONE);
                    ((RedPacketHolder) holder).timerLayout.setVisibility(finish ? View.GONE : View.VISIBLE);
                    ((RedPacketHolder) holder).stateLayout.setSelected(finish);
                    if (finish) {
                        // Clearing the flag makes later binds of row 0 use the 1 ms timer.
                        AppPrefs.saveCountdown(false);
                    }
                }
            });
            ((RedPacketHolder) holder).timerText.startTimer(position);
        } else {
            // A holder that showed row 0 drops its icon and countdown.
            ((RedPacketHolder) holder).imageView.setImageDrawable(null);
            ((RedPacketHolder) holder).timerText.cancelTimer();
            ((RedPacketHolder) holder).timerText.setText("");
            ((RedPacketHolder) holder).timerLayout.setVisibility(View.VISIBLE);
        }

        ((RedPacketHolder) holder).stateLayout.setEnabled(false);
        ((RedPacketHolder) holder).stateLayout.setSelected(false);
        ((RedPacketHolder) holder).openLayout.setVisibility(View.GONE);

        // A click is forwarded only when a listener is set; with none, the preferences are not
        // touched either.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder, position);
                    // Arming the flag makes the next bind of row 0 count down again.
                    AppPrefs.saveCountdown(true);

                    Date date = new Date();
                    // The pattern keeps the time only to the hour, with no minutes, in the default
                    // time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
                    AppPrefs.saveTime(simpleDateFormat.format(date));
                }
            }
        };
        ((RedPacketHolder) holder).stateLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type from the list, so this assumes the list is not null whenever rows exist.
        return items.get(position).getType();
    }

    private class RedPacketHolder extends RecyclerView.ViewHolder {
        private RelativeLayout stateLayout;
        private LinearLayout openLayout;
        private LinearLayout timerLayout;
        private ImageView imageView;
        private CountDownTimerTextView timerText;

        public RedPacketHolder(View itemView) {
            super(itemView);
            stateLayout = (RelativeLayout) itemView.findViewById(R.id.red_packet_state_layout);
            timerLayout = (LinearLayout) itemView.findViewById(R.id.red_packet_timer_layout);
            openLayout = (LinearLayout) itemView.findViewById(R.id.red_packet_open_layout);
            imageView = (ImageView) itemView.findViewById(R.id.red_packet_list_item_img);
            timerText = (CountDownTimerTextView) itemView.findViewById(R.id.red_packet_list_item_timer);
        }
    }
}
