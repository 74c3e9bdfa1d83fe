/*
 * Lists ticket tasks in a RecyclerView through BaseTaskAdapter, with no header row. TaskViewHolder
 * inflates ticket_list_item, which holds an action button and a detail button. onBindItemView
 * fills the row from one Task and attaches a NoDoubleClickListener that captures that task and a
 * clerk flag read once per bind. The row and the action button share the id android.R.id.button1
 * and route the task to ActionRouter.doTask. The detail button has id android.R.id.button2 and is
 * shown only for done tasks. It opens the ticket detail screen that IntentBuilder builds with the
 * same clerk flag.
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

public class TicketListAdapter extends BaseTaskAdapter<Task> {
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvAttend;
        public TextView mTvRemainTask;
        public TextView areaView, shopView, roleView;
        public NetworkImageView mIcon;
        public TextView mTvTitle;
        public TextView mTvType;
        public TextView mTvPrice;
        /**
         * detailButton is found by android.R.id.button2, and the click listener uses that id to
         * tell it apart from the action button.
         */
        public LHBButton mBtnAction, detailButton;

        public TaskViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.ticket_list_item, null));

            mTvAttend = (TextView) itemView.findViewById(R.id.tv_attend);
            mTvRemainTask = (TextView)itemView.findViewById(R.id.tv_remain_task);
            areaView = (TextView) itemView.findViewById(R.id.tv_area);
            shopView = (TextView) itemView.findViewById(R.id.tv_shop);
            roleView = (TextView) itemView.findViewById(R.id.tv_role);
            mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
            mTvTitle = (TextView) itemView.findViewById(android.R.id.title);
            mTvType = (TextView) itemView.findViewById(R.id.tv_type);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);
            detailButton = (LHBButton) itemView.findViewById(android.R.id.button2);
        }
    }

    public TicketListAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new TaskViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int pos) {
        // Read once per bind from mApp.getExpData() and captured by the listener. The price text
        // and any detail screen opened by a later click therefore use the same value.
        final boolean isClerk = mApp.getExpData().isClerk();
        // This listener uses the captured item directly and never reads the tags set below. A new
        // listener is attached on each bind, so a recycled holder's views end up pointing at the
        // newly bound task.
        NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // button1 covers both the action button and the row, which is given that id below.
                // button2 is the detail button. Any other id is ignored.
                switch (v.getId()) {
                    case android.R.id.button1:
                        ActionRouter.from(getContext()).doTask(item);
                        break;
                    case android.R.id.button2:
                        IntentBuilder.from(getContext()).getTicketDetailIntent(item, isClerk)
                                .startActivity();
                        break;
                }
            }
        };
        TaskViewHolder holder = (TaskViewHolder) h;

        holder.itemView.setTag(item);

        holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
        holder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(
                getContext()).getImageLoader());
        // The ticket_box strings are filled with the participant count and the remaining count
        // from the Task.
        holder.mTvAttend.setText(
                getContext().getString(R.string.ticket_box, item.getParticipants()));
        holder.mTvRemainTask.setText(
                getContext().getString(R.string.ticket_box_remain, item.getRemainTask()));
        holder.areaView.setText(item.getArea(getContext()));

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
        // The clerk flag read at the start of the bind selects the price wording.
        holder.mTvPrice.setText(item.getAwardWithTipTypeName(getContext(), true, isClerk));
        holder.mBtnAction.setText(item.getStatusName(getContext()));
        holder.mBtnAction.setEnabled(item.isActionEnabled());
        holder.mBtnAction.setOnClickListener(onClickListener);
        holder.mBtnAction.setTag(item);
        // The detail button appears only when item.done() is true. Otherwise it is set to GONE,
        // which also hides it on a recycled holder that showed it for an earlier task.
        boolean detailVisible = item.done();
        holder.detailButton.setOnClickListener(onClickListener);
        holder.detailButton.setTag(item);
        holder.detailButton.setVisibility(detailVisible ? View.VISIBLE : View.GONE);
        // When canDo() is false the row is disabled, so row taps do not reach the listener. The
        // action button's state still follows isActionEnabled() on its own.
        holder.itemView.setEnabled(item.canDo());

        // Giving the row the button1 id makes a row tap take the same doTask path as the action
        // button.
        holder.itemView.setId(android.R.id.button1);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder h) {

    }
}
