/*
 * Lists the user's tasks for one status that is fixed at construction, with BaseTaskAdapter
 * supplying the data and calling onBindItemView per row. Rows in the doing state show a
 * remaining-time label and a continue button. Rows in the not-passed state show an appeal button
 * that opens a reason dialog and submits it. One shared click listener routes clicks by view id
 * and reads the Task from the view's tag, so each clickable view gets its tag during binding. Each
 * updateLiveTime call takes one minute off every running task.
 */
package cn.cyvevo.app.ui.adapter;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.dialog.LHBAuditingDialog;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;

import java.util.concurrent.TimeUnit;

public class MindListAdapter extends BaseTaskAdapter<Task> {

    private Task.Status mStatus;
    /**
     * Labels from the task_status array, indexed by Task.Status ordinal.
     */
    private String[] mStatusName;

    public MindListAdapter(FragmentActivity activity, Task.Status  status) {
        super(activity);
        // The array order must match Task.Status, because the ended label is read at
        // ENDED.ordinal().
        mStatusName = activity.getResources().getStringArray(R.array.task_status);
        mStatus = status;
    }

    /**
     * 更新 活动剩余时间
     */
    public void updateLiveTime() {
        if (mData != null) {
            for (Task task : mData) {
                // livetime is in seconds and only positive values are reduced. For example, 90
                // becomes 30, then -30, and after that it stops changing.
                if (task.livetime > 0 ) {
                    task.livetime -= TimeUnit.MINUTES.toSeconds(1);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        return new MineViewHolder(viewGroup);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup, int headerViewType) {
        // This adapter builds no header holder, and onBindHeaderView is empty to match.
        return null;
    }

    private class MineViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView mIcon;
        public ImageView mImgStatus;
        public TextView mTvTitle;
        public TextView mTvType;
        public TextView mTvPrice;
        public TextView mTvLiveTime;
        public LHBButton mBtnAction;
        public LHBButton appealButton;

        public MineViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.mine_list_item, null));

            this.mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
            this.mImgStatus = (ImageView) itemView.findViewById(android.R.id.icon1);
            this.mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);
            this.appealButton = (LHBButton) itemView.findViewById(android.R.id.button2);
            this.mTvTitle = (TextView) itemView.findViewById(android.R.id.title);
            this.mTvType = (TextView) itemView.findViewById(R.id.tv_type);
            this.mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            this.mTvLiveTime = (TextView) itemView.findViewById(R.id.tv_live_time);

            // Set after the lookups so findViewById(button1) still finds the child button
            itemView.setId(android.R.id.button1);
        }
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder viewHolder, int headerViewType) {
    }

    /**
     * One instance serves every row and both buttons, so its 500 ms guard is shared. A tap
     * anywhere within 500 ms of the last accepted tap is dropped.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The tag is the Task set in onBindItemView. button1 covers both the continue button
            // and, in the doing state, the whole row, which carries that id.
            final Task task = (Task) v.getTag();
            switch (v.getId()) {
                case android.R.id.button1:
                    ActionRouter.from(mContext).doTask(task);
                    break;
                case android.R.id.button2:
                    final LHBAuditingDialog dialog = LHBAuditingDialog.build(null, true);
                    dialog.setTitle(R.string.complain_dialog_title);
                    dialog.setEditHint(getContext().getString(R.string.apply_dialog_hint));
                    // OK starts disabled, and the watcher below enables it only while the reason
                    // text is non-empty.
                    dialog.setPositiveButtonEnabled(false);
                    dialog.addTextWatcher(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            dialog.setPositiveButtonEnabled(!TextUtils.isEmpty(s));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            String reason = dialog.getEditText();
                            // A progress dialog is shown while the appeal with its reason is
                            // submitted.
                            Api.get(mApp).showProgressDlg(mContext, R.string.operating, false).submitAppealing(task,
                                    reason, new Response.Listener<Result>() {
                                        @Override
                                        public void onResponse(Result response) {
                                            // On success the task moves to COMPLAINING, which
                                            // binding treats as appealed. On failure it returns to
                                            // COMPLAIN, which re-enables the appeal button. A full
                                            // redraw is used because the row position is not known
                                            // here.
                                            task.complain_status = response.success() ? Task.ComplainStatus.COMPLAINING.ordinal() : Task.ComplainStatus.COMPLAIN.ordinal();
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                    });
                    dialog.show(mContext.getSupportFragmentManager());
                    break;
            }
        }
    };


    @Override
    public void onBindItemView(Task data, RecyclerView.ViewHolder vh, int position) {
        MineViewHolder holder = (MineViewHolder) vh;
        // mStatus never changes for an adapter, so every row takes the same branch, and recycled
        // holders carry no listener from another status.
        if (mStatus == Task.Status.DOING) {
            vh.itemView.setTag(data);
            vh.itemView.setOnClickListener(mNoDoubleClickListener);
        }

        final boolean unpass = mStatus == Task.Status.NOT_PASS;
        // Any value other than COMPLAIN counts as appealed, for example COMPLAINING.
        final boolean appealed = data.complain_status != Task.ComplainStatus.COMPLAIN.ordinal();

        holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
        holder.mIcon.setImageUrl(data.getThumbUrl(),
                VolleyManager.getInstance(mContext).getImageLoader());
        holder.mTvTitle.setText(data.name);
        holder.mTvType.setText(data.getTypeName(mContext));
        holder.mTvPrice.setText(data.getAwardWithTipTypeName(mContext, mApp.getExpData().isClerk(), false));

        holder.mBtnAction.setTag(data);
        holder.mBtnAction.setVisibility(mStatus == Task.Status.DOING ? View.VISIBLE : View.GONE);
        // Once livetime is 0 or below, the button is disabled and shows the ended status label
        // instead of continue.
        holder.mBtnAction.setEnabled(data.livetime > 0);
        holder.mBtnAction.setText(data.livetime > 0 ?
                mContext.getString(R.string.mine_continue):
                mStatusName[Task.Status.ENDED.ordinal()]);


        holder.mImgStatus.setVisibility(mStatus == Task.Status.DOING ? View.GONE : View.VISIBLE);
        holder.mImgStatus.setImageResource(unpass ? R.drawable.ic_mine_task_status_unpass : R.drawable.ic_mine_task_status);
        // In the not-passed list the drawable level comes from categorylevel1_id. Otherwise it
        // comes from the list's status ordinal.
        holder.mImgStatus.setImageLevel(unpass ? data.categorylevel1_id : mStatus.ordinal());

        holder.mTvLiveTime.setVisibility(mStatus == Task.Status.DOING ? View.VISIBLE : View.GONE);
        // Seconds are truncated to whole minutes: 150 s shows 2, and -30 s shows 0.
        holder.mTvLiveTime.setText(StringUtils.getSpannable(mContext, R.style.LHBTextView_Medium_RedBold,
                R.string.remain_time_min, String.valueOf(TimeUnit.SECONDS.toMinutes(data.livetime))));

        holder.mBtnAction.setOnClickListener(mNoDoubleClickListener);
        holder.appealButton.setOnClickListener(mNoDoubleClickListener);
        holder.appealButton.setText(appealed ? R.string.mine_appealed : R.string.mine_appeal);
        holder.appealButton.setEnabled(!appealed);
        // The appeal button appears only in the not-passed list, and it is disabled once an appeal
        // exists.
        holder.appealButton.setVisibility(unpass ? View.VISIBLE : View.GONE);
        holder.appealButton.setTag(data);
    }
}
