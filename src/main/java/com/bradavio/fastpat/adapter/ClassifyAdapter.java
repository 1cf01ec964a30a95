/*
 * Shows first-level categories, each as a title above a nested three-column grid of its
 * second-level entries. Each bind builds a new ClassifySecAdapter for that row's list. Its tap
 * listener opens HomeSecActivity with the tapped entry's cat2 as "sec_tag" and the first-level
 * name as "tag".
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.HomeSecActivity;
import com.bradavio.fastpat.model.ClassifyInfo;

import java.util.ArrayList;

public class ClassifyAdapter extends RecyclerView.Adapter {
    private ArrayList<ClassifyInfo.Classify1> classifies;
    private Context context;
    public LayoutInflater inflater;

    public ClassifyAdapter(Context context, ArrayList<ClassifyInfo.Classify1> classifies) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.classifies = classifies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.classify_2_item, parent, false);

        return new ClassifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the tap listener below can capture it and report this row's first-level name.
        final ClassifyInfo.Classify1 cat1 = this.classifies.get(position);

        ((ClassifyViewHolder) holder).titleText.setText(cat1.getName());

        // A new inner adapter and grid layout manager are set on every bind, so a recycled row
        // replaces the grid it showed before.
        ClassifySecAdapter adapter = new ClassifySecAdapter(context, cat1.getSec_tags());

        ((ClassifyViewHolder) holder).contentList.setLayoutManager(new GridLayoutManager(context, 3));
        ((ClassifyViewHolder) holder).contentList.setAdapter(adapter);

        adapter.setListener(new ClassifySecAdapter.ClassifyItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, ClassifyInfo.Classify2 classify2) {
                // Both extras come from values captured at bind time: the tapped second-level
                // entry and its first-level category.
                Intent intent = new Intent(context, HomeSecActivity.class);
                intent.putExtra("sec_tag", classify2.getCat2());
                intent.putExtra("tag", cat1.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null category list counts as empty.
        return (classifies != null) ? classifies.size() : 0;
    }

    /**
     * Holds the row's title and the nested RecyclerView for its second-level entries.
     */
    private class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RecyclerView contentList;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.classify_2_item_title);
            contentList = itemView.findViewById(R.id.classify_2_item_content);
        }
    }
}
