/*
 * Turns Task records into list rows for a RecyclerView. createItemViewHolder inflates a row
 * holder, and onBindItemView fills its text, image and two buttons from one Task, while the header
 * hooks do no work. Each bind makes one NoDoubleClickListener that the row, the learn button and
 * the action button share. The listener reads the Task back from the clicked view's tag and picks
 * the action from the view's id. TaskViewHolder is public and static, so DrawerListAdapter creates
 * and binds it too.
 */
package cn.cyvevo.app.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.toolbox.NetworkImageView;

public class AnswerListAdapter extends BaseTaskAdapter<Task> {

    public AnswerListAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;//do nothing
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new TaskViewHolder(parent);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder viewHolder) {
        //do nothing
    }

    @Override
    public void onBindItemView(Task info, RecyclerView.ViewHolder viewHolder, int realItemPosition) {
        // A fresh listener per bind keeps no row state of its own, because it takes the Task from
        // the clicked view's tag; that is why all three targets below can share it.
        final NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Task task = (Task) v.getTag();
                // A click on a view with any other id falls through and does nothing.
                switch (v.getId()) {
                    case android.R.id.button1:
                        ActionRouter.from(getContext()).doTask(task);
                        break;
                    // Reached both from the learn button and from a tap on the row itself, since
                    // TaskViewHolder gives the row the btn_learn id.
                    case R.id.btn_learn:
                        IntentBuilder.from(getContext()).getLearningIntent(task, true).startActivity();
                        break;
                }
            }
        };
        TaskViewHolder holder = (TaskViewHolder) viewHolder;
        // The listener gets the Task only from the tag, so each view that gets the listener also
        // gets the tag. The tag is set again on every bind, so a recycled row points at its new
        // Task.
        holder.itemView.setOnClickListener(mNoDoubleClickListener);
        holder.itemView.setTag(info);
        // The default image is set before the URL so it shows while Volley is still loading the
        // thumbnail.
        holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
        holder.mIcon.setImageUrl(info.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
        holder.mTvAttend.setText(mApp.getString(R.string.task_attend, info.getParticipants()));
        holder.mTvRemainTask.setText(mApp.getString(R.string.task_remain_task, info.getRemainTask()));
        holder.areaView.setText(info.getArea(mApp));
        // Shop and role labels are trimmed when shown and hidden with GONE when null or empty.
        // VISIBLE must be set again each time, because a recycled row may have hidden the label
        // earlier.
        if (!TextUtils.isEmpty(info.lab_shop)){
            holder.shopView.setText(info.lab_shop.trim());
            holder.shopView.setVisibility(View.VISIBLE);
        }else {
            holder.shopView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.lab_role)){
            holder.roleView.setText(info.lab_role.trim());
            holder.roleView.setVisibility(View.VISIBLE);
        }else {
            holder.roleView.setVisibility(View.GONE);
        }
        holder.mTvTitle.setText(info.name);//set title
        holder.mTvType.setText(info.getTypeName(mApp));
        holder.mTvPrice.setText(info.getAwardWithTipTypeName(mApp));//set award and type

        holder.mBtnLearn.setOnClickListener(mNoDoubleClickListener);
        holder.mBtnLearn.setTag(info);

        // The label and enabled state both come from the Task's status, so a recycled button never
        // keeps the state of the previous task.
        holder.mBtnAction.setText(info.getStatusName(mApp));
        holder.mBtnAction.setEnabled(info.isActionEnabled());
        holder.mBtnAction.setOnClickListener(mNoDoubleClickListener);
        holder.mBtnAction.setTag(info);
    }

    /**
     * Looks up every child view once, when the row is created, so binding does not repeat the
     * findViewById calls.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvAttend, mTvRemainTask, areaView, shopView, roleView, mTvTitle, mTvType;
        public NetworkImageView mIcon;
        public TextView mTvPrice;
        public LHBButton mBtnLearn, mBtnAction;

        public TaskViewHolder(ViewGroup parent) {
            // The row is inflated with a null parent, so layout params on the XML root are not
            // applied.
            super(View.inflate(parent.getContext(), R.layout.answer_list_item, null));
            mTvAttend = (TextView) itemView.findViewById(R.id.tv_attend);
            mTvRemainTask = (TextView) itemView.findViewById(R.id.tv_remain_task);
            areaView = (TextView) itemView.findViewById(R.id.tv_area);
            shopView = (TextView) itemView.findViewById(R.id.tv_shop);
            roleView = (TextView) itemView.findViewById(R.id.tv_role);
            mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
            mTvTitle = (TextView) itemView.findViewById(android.R.id.title);
            mTvType = (TextView) itemView.findViewById(R.id.tv_type);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mBtnLearn = (LHBButton) itemView.findViewById(R.id.btn_learn);
            mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);
            itemView.setId(R.id.btn_learn);//clicking the whole item acts like the learn button
        }

    }
}
