/*
 * Shows a fixed grid of five share targets. The label and icon for each row are chosen from its
 * position, and a click reports only that position to the listener. Position numbers 0 to 4 are
 * therefore the whole contract between this adapter and whoever handles the click.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.fastpat.R;

public class ShareDialogAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private OnShareItemClickListener listener;

    /**
     * Positions follow the switch order: 0 and 1 are the two 微信 targets, 2 and 3 are the two QQ
     * targets, and 4 is 新浪微博.
     */
    public interface OnShareItemClickListener {
        public void onShareItemClick(int position);
    }

    public ShareDialogAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.share_dialog_item, parent, false);
        return new ShareItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only positions 0 to 4 are handled; getItemCount fixes the row count at five, so no other
        // position is bound.
        switch (position) {
            case 0:
                ((ShareItemHolder) holder).nameText.setText("微信好友");
                ((ShareItemHolder) holder).iconView.setImageResource(R.mipmap.wx_share_session);
                break;
            case 1:
                ((ShareItemHolder) holder).nameText.setText("微信朋友圈");
                ((ShareItemHolder) holder).iconView.setImageResource(R.mipmap.wx_share_timeline);
                break;
            case 2:
                ((ShareItemHolder) holder).nameText.setText("QQ好友");
                ((ShareItemHolder) holder).iconView.setImageResource(R.mipmap.share_qq);
                break;
            case 3:
                ((ShareItemHolder) holder).nameText.setText("QQ空间");
                ((ShareItemHolder) holder).iconView.setImageResource(R.mipmap.share_qzone);
                break;
            case 4:
                ((ShareItemHolder) holder).nameText.setText("新浪微博");
                ((ShareItemHolder) holder).iconView.setImageResource(R.mipmap.share_sina);
                break;
        }
        // The listener field is read at click time, so calling setListener after binding still
        // takes effect; with none set, clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the number of switch cases above.
        return 5;
    }

    private class ShareItemHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView iconView;

        public ShareItemHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.share_item_name);
            iconView = (ImageView) itemView.findViewById(R.id.share_item_icon);
        }
    }
}
