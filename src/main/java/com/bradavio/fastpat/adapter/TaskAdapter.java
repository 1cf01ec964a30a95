/*
 * Shows a task list made of title rows and task rows; the type and payload of each row come from a
 * ListItem. Title rows show the payload's toString value. Task rows cast the payload to a task and
 * show its name, reward, description and action button according to its status. Tapping a task row
 * flips the expanded flag stored on the task, rebinds that row and tells the expand listener. The
 * button forwards the task to the action listener.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ListItem;
import com.bradavio.fastpat.model.TaskInfo;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter {
    /**
     * These codes must match the type values stored in the ListItems, because getItemViewType
     * returns that value directly.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TASK = 1;
    public static final int TYPE_RESERVED = 2;

    /**
     * Task status codes: any status other than these two is shown as completed, and status 2 also
     * hides the gold text and disables the button.
     */
    public static final int STATUS_GO = 0;
    public static final int STATUS_AWARD = 1;

    public interface OnExpandChangeListener {
        void onExpandChanged(ViewHolder holder, int position, boolean isExpand);
    }

    public interface OnTaskActionListener {
        void onTaskAction(View view, TaskInfo.Task task);
    }


    /**
     * Used by reference from the constructor, so changes the caller makes to it show up in the
     * next bind.
     */
    private ArrayList<ListItem> items;
    private LayoutInflater inflater;
    private OnExpandChangeListener expandListener;
    private OnTaskActionListener actionListener;


    public void setExpandListener(OnExpandChangeListener listener) {
        expandListener = listener;
    }

    public void setActionListener(OnTaskActionListener listener) {
        actionListener = listener;
    }

    public TaskAdapter(Context context, ArrayList<ListItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == TYPE_TITLE) {
            View view = inflater.inflate(R.layout.task_list_item_title, parent, false);
            viewHolder = new TitleViewHolder(view);
        }
        if (viewType == TYPE_TASK) {
            View view = inflater.inflate(R.layout.task_list_item_task, parent, false);
            viewHolder = new TaskViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Title rows need only the payload's text form.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleText.setText(items.get(position).getData().toString());
        }
        // Task rows require the ListItem payload to be a task, since the cast below fails for any
        // other payload type.
        if (holder instanceof TaskViewHolder && position < items.size()) {
            final TaskInfo.Task task = (TaskInfo.Task) items.get(position).getData();
            // Status drives the reward text: STATUS_AWARD shows "未领取" and every other status shows
            // "+" and the money amount; for example, status 0 with money 20 shows "+20".
            final int status = task.getStatus();
            ((TaskViewHolder) holder).nameText.setText(task.getTitle());
            ((TaskViewHolder) holder).goldText.setText(status == STATUS_AWARD ? "未领取" : "+" + task.getMoney());
            ((TaskViewHolder) holder).detailsText.setText(task.getDescrib());
            ((TaskViewHolder) holder).expandIcon.setImageResource(task.isExpend() ? R.mipmap.down_icon : R.mipmap.right_icon);
            ((TaskViewHolder) holder).detailsContainer.setVisibility(task.isExpend() ? View.VISIBLE : View.GONE);
            // The task with id 17 gets a red title, and every other task resets to dark gray so
            // that recycled rows don't keep the red color.
            if (task.getId() == 17) {
                ((TaskViewHolder) holder).nameText.setTextColor(Color.parseColor("#fb655e"));
            } else {
                ((TaskViewHolder) holder).nameText.setTextColor(Color.parseColor("#333333"));
            }
            ((TaskViewHolder) holder).goldText.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
            ((TaskViewHolder) holder).goldIcon.setImageResource(status == 2 ? R.mipmap.task_item_done_point : R.mipmap.task_item_gold);
            ((TaskViewHolder) holder).actionButton.setEnabled(status == 2 ? false : true);
            // Button text and background are chosen by status: STATUS_GO uses the task's own
            // button text, STATUS_AWARD a fixed claim label, and any other status a fixed
            // completed label.
            if (status == STATUS_GO) {
                ((TaskViewHolder) holder).actionButton.setText(task.getBtn());
                ((TaskViewHolder) holder).actionButton.setBackgroundResource(R.mipmap.task_item_go);
            } else if (status == STATUS_AWARD) {
                ((TaskViewHolder) holder).actionButton.setText("立即领取");
                ((TaskViewHolder) holder).actionButton.setBackgroundResource(R.mipmap.task_item_award);
            } else {
                ((TaskViewHolder) holder).actionButton.setText("已完成");
                ((TaskViewHolder) holder).actionButton.setBackgroundResource(R.mipmap.task_item_done_get);
            }

            ((TaskViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time and receives the task object captured
                    // when the row was bound.
                    if (actionListener != null) {
                        actionListener.onTaskAction(view, task);
                    }
                }
            });

            ((TaskViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expanded state lives on the task object, not on the holder, so it survives
                    // view recycling and rebinding.
                    boolean isExpand = task.isExpend();
                    task.setExpend(!isExpand);
                    // Rebinding the row updates the details visibility and swaps the arrow icon to
                    // match the new flag.
                    notifyItemChanged(position);
                    // The listener receives the state after the toggle, so the first tap on a
                    // collapsed task reports true.
                    if (expandListener != null) {
                        expandListener.onExpandChanged(holder, position, task.isExpend());
                    }
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ListItem's stored type as is, so values other than TYPE_TITLE and TYPE_TASK
        // produce no holder in onCreateViewHolder.
        return items != null ? items.get(position).getType() : -1;
    }

    /**
     * Holds the single text view used for section titles.
     */
    private class TitleViewHolder extends ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.task_list_item_title);
        }
    }

    /**
     * Caches the task row views, including the details container whose visibility follows the
     * task's expanded flag.
     */
    private class TaskViewHolder extends ViewHolder {
        private ImageView goldIcon;
        private ImageView expandIcon;
        private TextView nameText;
        private TextView goldText;
        private TextView detailsText;
        private Button actionButton;
        private LinearLayout detailsContainer;

        public TaskViewHolder(View itemView) {
            super(itemView);
            goldIcon = (ImageView) itemView.findViewById(R.id.task_list_item_task_gold_icon);
            expandIcon = (ImageView) itemView.findViewById(R.id.task_list_item_task_show_details);
            nameText = (TextView) itemView.findViewById(R.id.task_list_item_task_name);
            goldText = (TextView) itemView.findViewById(R.id.task_list_item_task_gold_txt);
            detailsText = (TextView) itemView.findViewById(R.id.task_list_item_details_content);
            actionButton = (Button) itemView.findViewById(R.id.task_list_item_details_btn);
            detailsContainer = (LinearLayout) itemView.findViewById(R.id.task_list_item_details);
        }
    }

}
