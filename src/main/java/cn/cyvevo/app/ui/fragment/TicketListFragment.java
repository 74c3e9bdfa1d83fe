/*
 * Shows one ordered ticket list inside TicketFragment. The order type comes from the arguments,
 * and api.getTaskList fetches TICKET tasks for it; the result is cached in mTasks and given to
 * TicketListAdapter together with maxlen. onStart and pull-to-refresh always refetch, while a
 * network retry reuses the cache when it exists. Scrolling toggles the parent's ad banner. The
 * adapter binds each Task to a row whose whole view, action button and tag button share one click
 * listener.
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
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 任务列表
 */
public class TicketListFragment extends RecyclerFragment<Task> implements SwipeRefreshLayout.OnRefreshListener,
        NetworkRetryListener, RecyclerFragment.OnScrollLocationListner {

    private Task.OrderType mOrderType;
    private int mMaxlen;
    /**
     * Cached last response, reused by showList(false) and cleared by releaseResource.
     */
    private List<Task> mTasks;
    private TicketListAdapter mAdapter;
    /**
     * Null when this fragment is not nested in a parent fragment; the scroll callbacks check it
     * before use.
     */
    private TicketFragment ticketFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ticketFragment = (TicketFragment) getParentFragment();
        // Reads the key written by TicketFragment.buildExtra; missing arguments would throw here.
        mOrderType = (Task.OrderType) getArguments().getSerializable(Task.OrderType.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the FragmentActivity, so it is created once the activity exists; it is
        // attached to the list only when the first result arrives.
        mAdapter = new TicketListAdapter(getActivity());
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
        // mOrderType is the same object passed to getTaskList, so only this tab's requests are
        // cancelled.
        api.cancelAll(mOrderType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces a network load every time the fragment starts, so returning to the screen
        // refreshes the list.
        showList(true);
    }

    private void deliverResult(List<Task> result) {
        // A null result changes nothing, including the refresh state.
        if (result != null) {
            // The adapter is attached lazily so the list stays without an adapter until data
            // exists.
            if (getAdapter() == null) {
                setListAdapter(mAdapter);
            }
            mAdapter.setData(result, mMaxlen);
            if (isRefreshing()) {
                setRefreshing(false);
            }
        }
    }

    @Override
    public void onRetry() {
        // Retry passes false, so a cached list is shown again without a request; only an empty
        // cache goes to the network.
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

            api.getTaskList(Task.TaskKind.TICKET, mOrderType, new Response.Listener<Api.ListContainer>() {
                @Override
                public void onResponse(Api.ListContainer response) {
                    // A response arriving after detach is dropped so it does not update a fragment
                    // that has been removed.
                    if (isDetached())
                        return;
                    // mMaxlen is set before deliverResult, so the adapter gets this response's
                    // maxlen.
                    mMaxlen = response.maxlen;
                    deliverResult(mTasks = response.tasks);
                }
            }).setErrorListner(new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error only the spinner stops; the list keeps whatever it showed before.
                    setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onTop() {
        // 显示Ad
        if (ticketFragment != null) {
            ticketFragment.showAds(true);
        }
    }

    @Override
    public void onBottom() {

    }

    @Override
    public void onScrollUp() {
        // 如果是第一页就不用隐藏Ad
        if (findFirstVisibleItemPosition() >= 3) {
            if (ticketFragment != null) {
                ticketFragment.showAds(false);
            }
        }
    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void releaseResource() {
        // Dropping the cache makes the next showList(false) go to the network.
        if (mTasks != null) {
            mTasks = null;
        }
    }

    @Override
    public void onLoadMore() {

    }

    public static class TicketListAdapter extends BaseTaskAdapter<Task> {
        /**
         * Called after the built-in routing in onNoDoubleClick, so it observes clicks without
         * replacing their handling.
         */
        public NoDoubleClickListener mExtendedOnClickListener;

        public TicketListAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(parent);
        }

        public void setExtendedOnClickListener(NoDoubleClickListener onclick) {
            mExtendedOnClickListener = onclick;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            // No header holder is provided; onBindHeaderView is empty to match.
            return null;
        }

        @Override
        public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int position) {
            // Read once per bind and passed into the price text, so the award shown depends on the
            // user's clerk flag.
            final boolean isClerk = mApp.getExpData().isClerk();

            // 完成工单|查看工单
            NoDoubleClickListener onClickListener = new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // button1 covers both the action button and the row itself (itemView's id is
                    // set to button1 below); button2 is the tag button.
                    switch (v.getId()) {
                        case android.R.id.button1:
                            ActionRouter.from(getContext()).doTask(item);
                            break;
                        case android.R.id.button2:
                            IntentBuilder.from(getContext()).getLookOnIntent(item)
                                    .startActivity();
                            break;
                    }
                    if (mExtendedOnClickListener != null) {
                        mExtendedOnClickListener.onNoDoubleClick(v);
                    }
                }
            };
            TaskViewHolder taskViewHolder = (TaskViewHolder) h;
            taskViewHolder.mIcon
                    .setDefaultImageResId(R.drawable.ic_default);
            taskViewHolder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(
                    getContext()).getImageLoader());
            // Compares status with the ordinal of REMAIN_NOTHING: when none remain it shows the
            // participant count, otherwise the remaining count.
            taskViewHolder.mTvRemainTask
                    .setText(item.status == Task.Status.REMAIN_NOTHING.ordinal() ?
                            mApp.getString(R.string.task_attend2, item.getParticipants())
                            : mApp.getString(R.string.task_remain_task, item.getRemainTask()));
            taskViewHolder.mTvTitle.setText(item.getName());
            taskViewHolder.mTvType.setText(item.getTypeName(getContext()));
            taskViewHolder.mTvPrice.setText(item.getAwardWithTipTypeName(getContext(), isClerk,
                    true));
            // btnAction
            taskViewHolder.mBtnAction.setText(item.getStatusName(getContext()));
            // The action button and the row are enabled separately, by isActionEnabled and canDo.
            taskViewHolder.mBtnAction.setEnabled(item.isActionEnabled());
            taskViewHolder.mBtnAction.setOnClickListener(onClickListener);
            taskViewHolder.mBtnAction.setTag(item);
            // ButtonDetail
            taskViewHolder.detailButton.setOnClickListener(onClickListener);
            taskViewHolder.detailButton.setTag(item);
            // The tag button is hidden when listtag equals the NONE ordinal; its text is still set
            // either way.
            taskViewHolder.detailButton.setVisibility(
                    item.listtag != Task.ListTagStatus.NONE.ordinal() ? View.VISIBLE : View.GONE);
            taskViewHolder.detailButton.setText(item.getListTagStatusName(mApp));

            taskViewHolder.itemView.setEnabled(item.canDo());
            // Giving the row the button1 id sends a row tap down the same doTask path as the
            // action button.
            taskViewHolder.itemView.setId(android.R.id.button1);
            taskViewHolder.itemView.setOnClickListener(onClickListener);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder h, int position) {

        }

        public static class TaskViewHolder extends RecyclerView.ViewHolder {
            public TextView mTvRemainTask;
            public NetworkImageView mIcon;
            public TextView mTvTitle, mTvType, mTvPrice;
            public LHBButton mBtnAction;
            public LHBButton detailButton;

            public TaskViewHolder(ViewGroup parent) {
                // The item layout is inflated without a parent, and its views are looked up once
                // here and reused on every bind.
                super(View.inflate(parent.getContext(), R.layout.answer_list_item, null));

                mTvRemainTask = (TextView) itemView.findViewById(R.id.tv_remain_task);
                mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
                mTvTitle = (TextView) itemView.findViewById(android.R.id.title);
                mTvType = (TextView) itemView.findViewById(R.id.tv_type);
                mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
                mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);
                detailButton = (LHBButton) itemView.findViewById(android.R.id.button2);
            }
        }
    }
}
