/*
 * Shows a fixed seven-day sign-in strip: each cell shows its day number and a reward amount, and
 * the cell's enabled and selected state comes from the SignInfo passed in. Rewards come from the
 * map when it has at least seven entries and from a built-in table otherwise. The sign count and
 * whether today is already signed decide which cell is labelled as today.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.SignInfo;

import java.util.HashMap;

public class SignAdapter extends RecyclerView.Adapter {
    /**
     * The strip always has this many cells, whatever the reward map or the sign data holds.
     */
    public static final int DAY_COUNT = 7;
    private HashMap<String,Integer> rewardMap;
    private SignInfo signInfo;
    /**
     * Fallback rewards indexed by position, so position 3 shows "+1500"; the table has exactly
     * DAY_COUNT entries.
     */
    private static final int[] DEFAULT_REWARDS = new int[]{50, 100, 100, 1500, 150, 200, 5000};
    public interface OnSignClickListener {
        void onSignClick(View view, int position, int day);
    }

    private LayoutInflater inflater;
    private OnSignClickListener signListener;

    public void setSignListener(OnSignClickListener listener) {
        signListener = listener;
    }

    public SignAdapter(Context context,HashMap<String,Integer > rewardMap,SignInfo signInfo) {
        inflater = LayoutInflater.from(context);
        this.signInfo = signInfo;
        this.rewardMap=rewardMap;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.task_center_signed_item, parent, false);
        return new SignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int gold=0;
        // A null map or one with fewer than seven entries falls back to the table, so a six-entry
        // map is ignored entirely.
        if (rewardMap==null||rewardMap.size()<DAY_COUNT){
            gold = DEFAULT_REWARDS[position];
            ((SignViewHolder) holder).goldText.setText("+" + gold);
        }else {
            // Map keys are one-based: position 0 reads "sign_1" and position 6 reads "sign_7".
            gold=rewardMap.get("sign_"+(position+1));
            ((SignViewHolder) holder).goldText.setText("+" + gold);
        }
        ((SignViewHolder) holder).dayText.setText((position + 1) + "天");
        // Without sign data every cell is disabled.
        SignInfo.Sign sign=signInfo.getSign();
        if (sign!=null){
            // When today is not yet signed, the cell at index time is today's cell and is the only
            // enabled one; with time 3, cells 0 to 2 are selected and cell 3 is labelled as today.
            if (position==sign.getTime()&&!sign.isToday_sign()){
                ((SignViewHolder) holder).dayText.setText("今天");
                holder.itemView.setEnabled(true);
                holder.itemView.setSelected(false);
            }else if (position==(sign.getTime()-1)&&sign.isToday_sign()){
                ((SignViewHolder) holder).dayText.setText("今天");
                holder.itemView.setSelected(true);
                holder.itemView.setEnabled(false);
            }else {
                // Every other cell is disabled and shows as selected only if it comes before time,
                // such as cells 0 and 1 when time is 2.
                holder.itemView.setEnabled(false);
                holder.itemView.setSelected(position<sign.getTime());
            }
        } else {
            holder.itemView.setEnabled(false);
        }
    }


    @Override
    public int getItemCount() {
        return DAY_COUNT;
    }

    private class SignViewHolder extends ViewHolder {
        private TextView dayText;
        private TextView goldText;

        public SignViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.task_center_sign_days_txt);
            goldText = (TextView) itemView.findViewById(R.id.task_center_sign_gold);
        }
    }

}
