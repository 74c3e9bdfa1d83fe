/*
 * Shows Task records as rows of a RecyclerView list built on BaseTaskAdapter, with no header row.
 * createItemViewHolder inflates goods_list_item, and ItemViewHolder caches its child views once.
 * onBindItemView then refills those views from one Task on every bind, including when a recycled
 * holder is reused for another task. One NoDoubleClickListener serves both the row and its action
 * button. Each of those views carries the Task as its tag and the id android.R.id.button1, so a
 * click on either reaches ActionRouter.doTask for that task.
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

import com.android.volley.toolbox.NetworkImageView;

public class GoodsListAdapter extends BaseTaskAdapter<Task> {
    public GoodsListAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new ItemViewHolder(parent);
    }

    @Override
    public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int pos) {
        // A new listener is made on each bind. It reads the task from the clicked view's tag
        // instead of capturing item, so the tags set below must be current for the holder.
        NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Task task = (Task) v.getTag();
                // Only button1 is handled and any other id is ignored, which is why the row itself
                // is given that id further down.
                switch (v.getId()) {
                    case android.R.id.button1:
                        ActionRouter.from(getContext()).doTask(task);
                        break;
                }
            }
        };
        ItemViewHolder holder = (ItemViewHolder) h;

        holder.itemView.setTag(item);

        holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
        // The default image is set first so it shows while the thumbnail loads through the shared
        // Volley image loader.
        holder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(
                getContext()).getImageLoader());
        holder.mTvAttend.setText(
                getContext().getString(R.string.task_attend, item.getParticipants()));
        holder.mTvRemainTask.setText(
                getContext().getString(R.string.task_remain_task, item.getRemainTask()));
        holder.areaView.setText(item.getArea(getContext()));

        // Both branches are needed because holders are recycled. An empty lab_shop must hide a
        // label that an earlier task may have made visible, and GONE also frees its space. The
        // role label below follows the same rule.
        if (!TextUtils.isEmpty(item.lab_shop)) {
            holder.shopView.setText(item.lab_shop);
            holder.shopView.setVisibility(View.VISIBLE);
        } else {
            holder.shopView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.lab_role)) {
            holder.roleView.setText(item.lab_role);
            holder.roleView.setVisibility(View.VISIBLE);
        } else {
            holder.roleView.setVisibility(View.GONE);
        }

        holder.mTvTitle.setText(item.name);
        holder.mTvType.setText(item.getTypeName(getContext()));
        // The price wording depends on the clerk flag that BaseTaskAdapter reports through
        // isClerk().
        holder.mTvPrice.setText(item.getAwardWithTipTypeName(getContext(), true, isClerk()));
        holder.mBtnAction.setText(item.getStatusName(getContext()));
        holder.mBtnAction.setEnabled(item.isActionEnabled());
        holder.mBtnAction.setOnClickListener(onClickListener);
        holder.mBtnAction.setTag(item);
        // When canDo() is false the row is disabled, so row taps do not reach the listener. The
        // button's enabled state follows isActionEnabled() separately.
        holder.itemView.setEnabled(item.canDo());

        // The row takes the action button's id so the listener's button1 case treats a row tap
        // like a button tap.
        holder.itemView.setId(android.R.id.button1);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // No header holder is created here, and onBindHeaderView below binds nothing.
        return null;
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder h) {
    }

    /**
     * Holds the child views of one goods_list_item row, found once at creation so that later binds
     * do not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvAttend;
        public TextView mTvRemainTask;
        public TextView areaView, shopView, roleView;
        public NetworkImageView mIcon;
        public TextView mTvTitle;
        public TextView mTvType;
        public TextView mTvPrice;
        public LHBButton mBtnAction;

        public ItemViewHolder(ViewGroup parent) {
            // Inflated with a null root, so the row gets no layout params from the RecyclerView at
            // inflation time.
            super(View.inflate(parent.getContext(), R.layout.goods_list_item, null));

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
        }
    }
}
