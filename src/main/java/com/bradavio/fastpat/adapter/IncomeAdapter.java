/*
 * Binds IncomeInfo.Income rows for BaseLoadMoreAdapter. The adapter reports its row count through
 * getDataCount and builds and binds content holders. It holds the same list object the activity
 * fills, so rows only appear after the activity calls notifyDataSetChanged.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.IncomeInfo;
import com.bradavio.fastpat.utils.DateUtils;

import java.util.ArrayList;

/**
 * 收益明细列表：每行说明、时间和金币数（收入为 +，提现为 -），末尾是加载更多
 */
public class IncomeAdapter extends BaseLoadMoreAdapter {

    private ArrayList<IncomeInfo.Income> incomes;
    private OnIncomeClickListener listener;

    public IncomeAdapter(Context context, ArrayList<IncomeInfo.Income> incomes) {
        super(context);
        // Keeps the caller's list reference, so the caller's later changes show up here.
        this.incomes = incomes;
    }

    public void setOnIncomeClickListener(OnIncomeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDataCount() {
        return incomes.size();
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new IncomeHolder(inflater.inflate(R.layout.income_list_item, parent, false));
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not an IncomeHolder is left untouched.
        if (holder instanceof IncomeHolder) {
            // Positive amounts get a "+", while negative ones keep their own minus: 50 shows
            // "+50金币", -100 shows "-100金币" and 0 shows "0金币".
            final IncomeInfo.Income income = incomes.get(position);
            ((IncomeHolder) holder).describeText.setText(income.getDescribe());
            ((IncomeHolder) holder).timeText.setText(DateUtils.formatTimestamp("yyyy-MM-dd HH:mm", income.getTime()));
            ((IncomeHolder) holder).moneyText.setText((income.getMoney() > 0 ? "+" : "") + income.getMoney() + "金币");
            // The listener is read at click time, so one set after binding still applies, and a
            // null listener makes taps do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIncomeClick(income);
                    }
                }
            });
        }
    }

    public interface OnIncomeClickListener {
        void onIncomeClick(IncomeInfo.Income income);
    }

    private class IncomeHolder extends RecyclerView.ViewHolder {
        private TextView describeText;
        private TextView timeText;
        private TextView moneyText;

        public IncomeHolder(View itemView) {
            super(itemView);
            describeText = (TextView) itemView.findViewById(R.id.income_describe);
            timeText = (TextView) itemView.findViewById(R.id.income_time);
            moneyText = (TextView) itemView.findViewById(R.id.income_money);
        }
    }
}
