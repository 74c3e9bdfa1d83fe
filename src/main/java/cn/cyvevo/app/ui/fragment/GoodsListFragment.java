/*
 * Shows one order type's goods tasks in a refreshable list inside a parent GoodsFragment. Start
 * and pull-to-refresh always request the list from the api, while retry reuses the cached mTasks
 * unless it is null. Each response stores maxlen and the tasks, then deliverResult attaches the
 * adapter on first data and hands both over. Scroll callbacks tell the parent to show its ads at
 * the top and hide them once the list has scrolled past the third row. The nested adapter binds
 * each task row and routes row and button clicks by task category and view id.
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

public class GoodsListFragment extends RecyclerFragment<Task> implements SwipeRefreshLayout.OnRefreshListener,
        NetworkRetryListener, RecyclerFragment.OnScrollLocationListner {

    /**
     * Last task list received, kept so a retry can redraw without a request; cleared by
     * releaseResource.
     */
    private List<Task> mTasks;
    private GoodsListAdapter mAdapter;
    /**
     * Read from the arguments under the OrderType simple class name, so whoever creates this
     * fragment must put it there. It selects the list to fetch and is also handed to cancelAll.
     */
    private Task.OrderType mOrderType;
    /**
     * The cast assumes this fragment is always nested in a GoodsFragment; it is null-checked
     * before use in the scroll callbacks.
     */
    private GoodsFragment goodsFragment;
    /**
     * Stored by each response callback and passed to the adapter together with the tasks.
     */
    private int mMaxlen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        goodsFragment = (GoodsFragment) getParentFragment();
        mOrderType = (Task.OrderType) getArguments().getSerializable(Task.OrderType.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here but attached only when the first non-null result arrives.
        mAdapter = new GoodsListAdapter(getActivity());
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
        // Hands cancelAll the same order type used for getTaskList, so requests for this list stop
        // once the view is gone.
        api.cancelAll(mOrderType);
    }

    @Override
    public void onStart() {
        super.onStart();
        showList(true);
    }

    /**
     * A null result changes nothing, so the adapter stays detached and the refresh indicator keeps
     * its state.
     */
    private void deliverResult(List<Task> result) {
        if (result != null) {
            if (getAdapter() == null) {
                setListAdapter(mAdapter);
            }
            // maxlen comes from the latest response, because the callback stores the new value
            // before this call.
            mAdapter.setData(result, mMaxlen);
            if (isRefreshing()) {
                setRefreshing(false);
            }
        }
    }

    @Override
    public void onRetry() {
        // Not forced: with a cached list it only redraws; with mTasks null it fetches again.
        showList(false);
    }

    @Override
    public void onRefresh() {
        showList(true);
    }

    private void showList(boolean forceLoad) {
        // For example, onRetry after releaseResource has mTasks null and forceLoad false, so it
        // still takes the network path.
        if (mTasks == null || forceLoad) {
            api.getTaskList(Task.TaskKind.GOODS, mOrderType, new Response.Listener<Api.ListContainer>() {
                @Override
                public void onResponse(Api.ListContainer response) {
                    mMaxlen = response.maxlen;
                    // Caches the new list in mTasks before delivering it, so a later retry can
                    // redraw it.
                    deliverResult(mTasks = response.tasks);
                }
            }).setErrorListner(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only stops the refresh indicator; the cached list and adapter stay as they
                    // were.
                    setRefreshing(false);
                }
            });
        } else {
            deliverResult(mTasks);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onTop() {
        if (goodsFragment != null) {
            goodsFragment.showAds(true);
        }
    }

    @Override
    public void onScrollUp() {
        // Ads are hidden only once the first visible row is at position 3 or later; for example,
        // scrolling up with row 2 on top keeps them shown.
        if (findFirstVisibleItemPosition() >= 3) {
            if (goodsFragment != null) {
                goodsFragment.showAds(false);
            }
        }
    }

    @Override
    public void onBottom() {

    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void releaseResource() {
        // Dropping the cache makes the next non-forced showList fetch again.
        if (mTasks != null) {
            mTasks = null;
        }
    }

    /**
     * Binds each task to an answer_list_item row; the item view, the action button and the detail
     * button all share one click listener per bind.
     */
    public static class GoodsListAdapter extends BaseTaskAdapter<Task> {

        public GoodsListAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(parent);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        /**
         * Optional extra listener that runs after the built-in handling for every click.
         */
        public NoDoubleClickListener mExtendedOnClickListener;

        public void setExtendedOnClickListener(NoDoubleClickListener onclick) {
            mExtendedOnClickListener = onclick;
        }

        @Override
        public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int pos) {
            NoDoubleClickListener onClickListener = new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // Shoot-games tasks open the goods detail screen whichever view was tapped.
                    if (item.categorylevel2_id == Task.Type.GOODS_SHOOT_GAMES.value) {
                        IntentBuilder.from(getContext())
                                .getGoodsDetailIntent(item)
                                .startActivity();
                    } else {
                        // The row itself is given the id button1 while binding, so tapping the row
                        // acts like the action button and starts the task; button2 is the detail
                        // button and opens the look-on screen.
                        switch (v.getId()) {
                            case android.R.id.button1:
                                ActionRouter.from(getContext()).doTask(item);
                                break;
                            case android.R.id.button2:
                                IntentBuilder.from(getContext()).getLookOnIntent(item).startActivity();
                                break;
                        }
                    }

                    if (mExtendedOnClickListener != null) {
                        mExtendedOnClickListener.onNoDoubleClick(v);
                    }

                }
            };

            ItemViewHolder holder = (ItemViewHolder) h;
            holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
            // The default image shows until the thumbnail loads through the shared Volley image
            // loader.
            holder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
            // A task whose status matches the REMAIN_NOTHING ordinal shows its participant count;
            // any other status shows how many tasks remain.
            holder.mTvRemainTask.setText(item.status == Task.Status.REMAIN_NOTHING.ordinal() ?
                    mApp.getString(R.string.task_attend2, item.getParticipants()) :
                    mApp.getString(R.string.task_remain_task, item.getRemainTask()));
            holder.titleView.setText(item.getName());
            holder.mTvType.setText(item.getTypeName(getContext()));
            holder.mTvPrice.setText(item.getAwardWithTipTypeName(getContext(), isClerk(), false));
            // The row id is reset on every bind so the click switch sees button1 for row taps.
            holder.itemView.setEnabled(item.canDo());
            holder.itemView.setId(android.R.id.button1);
            holder.itemView.setOnClickListener(onClickListener);
            holder.mBtnAction.setText(item.getStatusName(getContext()));
            holder.mBtnAction.setOnClickListener(onClickListener);
            holder.mBtnAction.setTag(item);
            holder.detailButton.setOnClickListener(onClickListener);
            holder.detailButton.setTag(item);

            if (item.categorylevel2_id == Task.Type.GOODS_SHOOT_GAMES.value) {
                holder.detailButton.setText(R.string.pay_onlookers);
                // For shoot games the two buttons take turns: with the action enabled the action
                // button shows and the detail button goes INVISIBLE, keeping its space; otherwise
                // the action button is GONE and the detail button shows.
                holder.detailButton.setVisibility(item.isActionEnabled() ? View.INVISIBLE : View.VISIBLE);
                holder.mBtnAction.setEnabled(item.isActionEnabled());
                holder.mBtnAction.setVisibility(item.isActionEnabled() ? View.VISIBLE : View.GONE);
            } else {
                // For other categories the detail button shows only when listtag differs from the
                // NONE ordinal, and the action button always stays visible, enabled or not.
                holder.detailButton.setVisibility(item.listtag != Task.ListTagStatus.NONE.ordinal() ? View.VISIBLE : View.GONE);
                holder.detailButton.setText(item.getListTagStatusName(mApp));
                holder.mBtnAction.setEnabled(item.isActionEnabled());
                holder.mBtnAction.setVisibility(View.VISIBLE);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Field initializers run after the super constructor has set itemView, so these
             * lookups find the inflated row's views.
             */
            public TextView     mTvRemainTask = (TextView) itemView.findViewById(R.id.tv_remain_task);
            public NetworkImageView mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
            public TextView     titleView = (TextView) itemView.findViewById(android.R.id.title);
            public TextView     mTvType = (TextView) itemView.findViewById(R.id.tv_type);
            public TextView     mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            public LHBButton    mBtnAction = (LHBButton) itemView.findViewById(android.R.id.button1);
            public LHBButton    detailButton = (LHBButton) itemView.findViewById(android.R.id.button2);

            public ItemViewHolder(ViewGroup parent) {
                // Inflated with no parent, so the row gets no layout params from the RecyclerView
                // here.
                super(View.inflate(parent.getContext(), R.layout.answer_list_item, null));
            }
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {

        }
    }
}
