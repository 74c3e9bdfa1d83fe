/*
 * Shows share tasks as RecyclerView rows on top of BaseTaskAdapter, with no header. TaskViewHolder
 * inflates share_list_item, caches its child views, and gives the row the id android.R.id.button1
 * once at creation. onBindItemView then refills the row from each Task and attaches one
 * NoDoubleClickListener to both the row and the action button. Because both views carry that id
 * and the Task as their tag, a click on either sends the tagged task to ActionRouter.doTask. The
 * remaining figure is shown as a formatted price for share-forward tasks and as a task count for
 * all others.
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
import cn.cyvevo.app.utils.Formatter;

import com.android.volley.toolbox.NetworkImageView;

public class ShareListAdapter extends BaseTaskAdapter<Task> {
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvAttend;
        public TextView mTvRemainTask;
        public TextView areaView, shopView, roleView;
        public NetworkImageView mIcon;
        public TextView mTvTitle;
        public TextView mTvType;
        public TextView mTvPrice;
        public LHBButton mBtnAction;

        public TaskViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.share_list_item, null));

            mTvAttend = (TextView) itemView.findViewById(R.id.tv_attend);
            mTvRemainTask = (TextView) itemView.findViewById(R.id.tv_remain_task);
            areaView = (TextView) itemView.findViewById(R.id.tv_area);
            shopView = (TextView) itemView.findViewById(R.id.tv_shop);
            roleView = (TextView) itemView.findViewById(R.id.tv_role);
            mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
            mTvTitle = (TextView) itemView.findViewById(android.R.id.title);
            mTvType = (TextView) itemView.findViewById(R.id.tv_type);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);

            // The id is set once here, not on each bind, because it does not depend on the task.
            // The listener's button1 case needs it to react to row taps.
            itemView.setId(android.R.id.button1);
        }
    }

    public ShareListAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder h) {

    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new TaskViewHolder(parent);
    }

    @Override
    public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int pos) {
        // A fresh listener is made on each bind and resolves the task from the clicked view's tag.
        // The tags must therefore be reset on every bind so that a reused holder routes the right
        // task.
        NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Task task = (Task) v.getTag();
                switch (v.getId()) {
                    case android.R.id.button1:
                        ActionRouter.from(getContext()).doTask(task);
                        break;
                }
            }
        };
        TaskViewHolder holder = (TaskViewHolder) h;
        // The row's enabled state is not set in this binding. Only the listener and the tag are
        // attached to it.
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setTag(item);

        holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
        holder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(
                getContext()).getImageLoader());
        holder.mTvAttend.setText(
                mApp.getString(R.string.task_attend, item.getParticipants()));
        // Share-forward tasks report what is left as money, not as a task count. When
        // categorylevel2_id equals Task.Type.SHARE_FORWARD.value, the text uses task_remain_price
        // filled with Formatter.formatPrice(item.remain). Any other category uses task_remain_task
        // with getRemainTask().
        boolean isPriceTask = item.categorylevel2_id == Task.Type.SHARE_FORWARD.value;
        holder.mTvRemainTask.setText(getContext().getString(
                isPriceTask ? R.string.task_remain_price : R.string.task_remain_task,
                isPriceTask ? Formatter.get(mApp).formatPrice(item.remain) : item.getRemainTask()));
        holder.areaView.setText(item.getArea(mApp));

        // Emptiness is tested before trimming, so a lab_shop of only spaces passes the test and
        // shows as a visible but blank label. The else branch resets visibility for recycled
        // holders, and the role label follows the same rules.
        if (!TextUtils.isEmpty(item.lab_shop)) {
            holder.shopView.setText(item.lab_shop.trim());
            holder.shopView.setVisibility(View.VISIBLE);
        } else {
            holder.shopView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.lab_role)) {
            holder.roleView.setText(item.lab_role.trim());
            holder.roleView.setVisibility(View.VISIBLE);
        } else {
            holder.roleView.setVisibility(View.GONE);
        }

        holder.mTvTitle.setText(item.name);
        holder.mTvType.setText(item.getTypeName(getContext()));
        // This is the one-argument overload of getAwardWithTipTypeName, so no clerk flag is passed
        // for share tasks.
        holder.mTvPrice.setText(item.getAwardWithTipTypeName(getContext()));
        holder.mBtnAction.setText(item.getStatusName(getContext()));
        // The enabled state, listener and tag are reset from the task on each bind, so a recycled
        // button never keeps the previous task's state.
        holder.mBtnAction.setEnabled(item.isActionEnabled());
        holder.mBtnAction.setOnClickListener(onClickListener);
        holder.mBtnAction.setTag(item);
    }
}
