/*
 * Shows one row per task with a title, an app icon and a state mark, and passes row taps to a
 * TaskClickListener. Each ListItem's data is cast to TaskInfo.Task. The task's status sets the
 * row's enabled state, the icon background and, for status 1, a fixed title that replaces the task
 * title. The icon is the installed app's icon for the task's package name, and it stays empty when
 * that name is empty or the package cannot be found.
 */
package com.bradavio.fastpat.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ListItem;
import com.bradavio.fastpat.model.TaskInfo;
import com.bradavio.fastpat.utils.LogUtils;

import java.util.ArrayList;

public class AwakeTaskAdapter extends RecyclerView.Adapter {
    private ArrayList<ListItem> tasks;
    private LayoutInflater inflater;
    /**
     * Optional; taps are ignored while it is null.
     */
    private TaskClickListener listener;

    public interface TaskClickListener {
        void onTaskClick(RecyclerView.ViewHolder holder, TaskInfo.Task task);
    }

    public AwakeTaskAdapter(Context context, ArrayList<ListItem> tasks) {
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.awake_task_list_item, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every ListItem's data must be a TaskInfo.Task, otherwise the cast throws a
        // ClassCastException.
        final TaskInfo.Task task = (TaskInfo.Task) tasks.get(position).getData();

        int status = task.getStatus();
        // Status 2 disables the row and shows the state icon. Statuses 0 and 1 leave the row
        // enabled with the state icon gone.
        boolean enable = status != 2;
        holder.itemView.setEnabled(enable);

        ((TaskViewHolder) holder).titleText.setText(task.getTitle());
        // Status 0 gives a red background. Status 1 gives a yellow background and fixed text over
        // the title set just above. Any other value gives a gray background.
        if (status == 0) {
            ((TaskViewHolder) holder).iconView.setBackgroundResource(R.color.red_bg);
        } else if (status == 1) {
            ((TaskViewHolder) holder).titleText.setText("立即领取");
            ((TaskViewHolder) holder).iconView.setBackgroundResource(R.color.yellow);
        } else {
            ((TaskViewHolder) holder).iconView.setBackgroundResource(R.color.gray_txt_color);
        }

        ((TaskViewHolder) holder).iconView.setImageDrawable(loadAppIcon(holder.itemView.getContext(), task.getPack_name()));

        ((TaskViewHolder) holder).stateIconView.setVisibility((task.getStatus() == 2) ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind, so a recycled view reports the task of the position
        // it holds now. The holder is passed along so the receiver can reach the row's views.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(holder, task);
                }
            }
        });
    }

    /**
     * Returns null when the package name is empty or no installed app has it.
     * setImageDrawable(null) then leaves the icon blank.
     */
    private Drawable loadAppIcon(Context context, String packName) {
        Drawable icon = null;

        if (TextUtils.isEmpty(packName)) {
            LogUtils.error("morgan", "package name is null");
        } else {
            try {
                icon = context.getPackageManager().getApplicationIcon(packName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return icon;
    }

    @Override
    public int getItemCount() {
        // A null task list counts as empty.
        return (tasks != null) ? tasks.size() : 0;
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView iconView;
        private ImageView stateIconView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.awake_app_name);
            iconView = (ImageView) itemView.findViewById(R.id.awake_app_icon);
            stateIconView = (ImageView) itemView.findViewById(R.id.awake_app_state_icon);
        }
    }
}
