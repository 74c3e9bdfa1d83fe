/*
 * Shows one tab of the share-task list: it fetches SHARE tasks for a single order type and shows
 * them in a RecyclerView through ShareListAdapter. The order type comes from the arguments built
 * by the parent ShareFragment, and the parent is told to show or hide its ad banner as the list
 * scrolls. showList either reuses the cached mTasks or requests the list again. onStart and
 * pull-to-refresh always request, while retry reuses the cache when there is one. Each response
 * stores maxlen and the tasks before deliverResult hands both to the adapter.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 晒图任务列表
 */
public class ShareListFragment extends RecyclerFragment<Task> implements SwipeRefreshLayout.OnRefreshListener, NetworkRetryListener, RecyclerFragment.OnScrollLocationListner {

    /**
     * Binds Task rows. A click on a row or on its action button starts the task through
     * ActionRouter, then passes the view to the optional extended listener.
     */
    public static class ShareListAdapter extends BaseTaskAdapter<Task> {

        /**
         * Optional extra click hook, called after the built-in handling; null means there is none.
         */
        public NoDoubleClickListener mExtendedOnClickListener;

        public ShareListAdapter(FragmentActivity context) {
            super(context);
        }

        public void setExtendedOnClickListener(NoDoubleClickListener onclick) {
            mExtendedOnClickListener = onclick;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {

        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return  new TaskViewHolder(parent);
        }

        @Override
        public void onBindItemView(final Task item, RecyclerView.ViewHolder itemViewHolder, int position) {
            // A new listener is made on each bind and captures this row's item, so a recycled
            // holder acts on the task it currently shows.
            NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    switch (v.getId()) {
                        // TaskViewHolder gives the row view the button1 id, so tapping either the
                        // row or the action button reaches this case.
                        case android.R.id.button1:
                            ActionRouter.from(getContext()).doTask(item);
                            break;
                    }
                    if (mExtendedOnClickListener != null) {
                        mExtendedOnClickListener.onNoDoubleClick(v);
                    }
                }
            };

            TaskViewHolder holder = (TaskViewHolder) itemViewHolder;

            holder.itemView.setOnClickListener(onClickListener);

            holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
            holder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
            // When the status ordinal equals REMAIN_NOTHING, the row shows the participant count;
            // otherwise it shows the number of tasks left.
            holder.mTvRemainTask.setText(item.status == Task.Status.REMAIN_NOTHING.ordinal() ? mApp.getString(R.string.task_attend2, item.getParticipants()) : mApp.getString(R.string.task_remain_task, item.getRemainTask()));
            holder.mTvTitle.setText(item.getName());
            holder.mTvType.setText(item.getTypeName(mApp));
            holder.mTvPrice.setText(item.getAwardWithTipTypeName(mApp));
            holder.mBtnAction.setText(item.getStatusName(mApp));
            //bind
            holder.mBtnAction.setEnabled(item.isActionEnabled());
            holder.mBtnAction.setOnClickListener(onClickListener);
            holder.mBtnAction.setTag(item);
        }

        public static class TaskViewHolder extends RecyclerView.ViewHolder{
            public TextView mTvRemainTask;
            public NetworkImageView mIcon;
            public TextView mTvTitle;
            public TextView mTvType;
            public TextView mTvPrice;
            public LHBButton mBtnAction;

            public TaskViewHolder(ViewGroup parent) {
                // Inflated without a parent, so layout params declared on the item's root are not
                // applied.
                super(View.inflate(parent.getContext(), R.layout.answer_list_item, null));
                mTvRemainTask = (TextView) itemView.findViewById(R.id.tv_remain_task);
                mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
                mTvTitle = (TextView) itemView.findViewById(android.R.id.title);
                mTvType = (TextView) itemView.findViewById(R.id.tv_type);         //类型
                mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);          //奖励+小费
                mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);
                // The second button isn't used in this list, so it is hidden.
                itemView.findViewById(android.R.id.button2).setVisibility(View.GONE);
                itemView.setId(android.R.id.button1);
            }
        }

    }

    /**
     * Parent screen, cast in onAttach. It is null when there is no parent fragment, which onTop
     * and onScrollUp check for.
     */
    private ShareFragment shareFragment;

    @Override
    public void onLoadMore() {

    }

    /**
     * maxlen from the latest response, passed to the adapter together with the tasks.
     */
    private int mMaxlen;
    /**
     * Cached tasks from the last response. It is null until the first load and again after
     * releaseResource, so the next showList(false) then fetches.
     */
    private List<Task> mTasks;
    private ShareListAdapter mAdapter;

    private Task.OrderType mOrderType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        shareFragment = (ShareFragment)getParentFragment();
        // The arguments must hold the order type under the enum's simple class name, as
        // ShareFragment.buildExtra puts it.
        mOrderType = (Task.OrderType) getArguments().getSerializable(Task.OrderType.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here but is attached to the list only when the first non-null
        // result arrives.
        mAdapter = new ShareListAdapter(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this);
        setRetryNetworkingListener(this);
        setScrollManagerLocation(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests tagged with this tab's order type.
        api.cancelAll(mOrderType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start forces a fresh request, so returning to the tab reloads the list.
        showList(true);
    }

    private void deliverResult(List<Task> tasks) {
        // A null list leaves the view as it is, including any refresh spinner.
        if (tasks != null) {
            if (getAdapter() == null) {
                setListAdapter(mAdapter);
            }
            // mMaxlen already holds this response's value, because the response handler sets it
            // before calling deliverResult.
            mAdapter.setData(tasks, mMaxlen);
            if (isRefreshing()) {
                setRefreshing(false);
            }
        }
    }

    @Override
    public void onRetry() {
        // Retry reuses cached tasks when there are any and requests only when the cache is empty.
        showList(false);
    }

    @Override
    public void onRefresh() {
        showList(true);
    }

    private void showList(boolean forceLoad) {
        if (mTasks != null && !forceLoad) {
            deliverResult(mTasks);
        } else {
            // Requests SHARE-kind tasks for this tab's order type.
            api.getTaskList(Task.TaskKind.SHARE, mOrderType, new Response.Listener<Api.ListContainer>() {

                @Override
                public void onResponse(Api.ListContainer response) {
                    // Responses that arrive after the fragment is detached are dropped.
                    if (!isDetached()) {
                        mMaxlen = response.maxlen;
                        // The list is cached in mTasks for later non-forced calls.
                        deliverResult(mTasks = response.tasks);
                    }
                }
            }).setErrorListner(new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error only stops the refresh spinner; the list already shown stays.
                    setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onTop() {
        // Reaching the top brings the banner back.
        if(shareFragment != null){
            shareFragment.showAds(true);
        }
    }

    @Override
    public void onBottom() {

    }

    @Override
    public void onScrollUp() {
        // 滚过前几项后隐藏广告
        if(findFirstVisibleItemPosition() >= 3){
            if(shareFragment != null){
                shareFragment.showAds(false);
            }
        }
    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void releaseResource() {
        // Only the cache is dropped; the adapter keeps the rows it was given.
        if(mTasks != null){
            mTasks = null;
        }
    }
}
