/*
 * A RecyclerView that adds only types: an abstract adapter that must give a page's items and a
 * page tag, and a listener told the position of a selected page.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

/**
 * 分页的格子列表：适配器按页给出每格的 key
 */
public class PageGridView extends RecyclerView {

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static abstract class PageGridAdapter<VH extends ViewHolder> extends Adapter<VH> {

        public abstract List getPageItems();

        public abstract Object getPageTag();
    }

    public interface PageGridListener {
        void onPageSelected(PageGridView pageGridView, int position);
    }
}
