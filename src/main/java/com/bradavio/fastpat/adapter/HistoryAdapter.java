/*
 * Shows a list of strings in reverse order, so the list's last element is the top row. Row taps go
 * to the HistoryClickListener with the row position.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavio.fastpat.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    private HistoryClickListener listener;
    private LayoutInflater inflater;
    private List<String> history;

    public HistoryAdapter(Context context, List<String> history) {
        inflater = LayoutInflater.from(context);
        this.history = history;
    }


    public void setListener(HistoryClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_listitem, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((HistoryHolder) holder).nameView.setText(history.get(history.size() - position - 1).toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the display position, not the list index; the caller maps it back
                    // with size - position - 1.
                    listener.onItemClick(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return history != null ? history.size() : 0;
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public HistoryHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.History_name);
        }
    }

    public interface HistoryClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
