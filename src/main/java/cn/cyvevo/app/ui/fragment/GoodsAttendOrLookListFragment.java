/*
 * Lists per-user log entries for a goods task. The kind of list is chosen by an action string from
 * the host activity's intent. `onViewCreated` reads that action and the `task_id` extra, and every
 * `onStart` requests the list with `api.getGoodsDetailWatchLogList`. The response's `list` and
 * `maxlen` go to `deliverResult`, which attaches the adapter once and updates it. The same action
 * string is used as the cancel tag when the view is destroyed, and is passed to each entry's
 * `getDetail` to build its text.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.GoodsDetailWatchLogContainer;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.view.AvatarView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class GoodsAttendOrLookListFragment extends RecyclerFragment<Task> {

    private GoodsAttendOrLookListAdapter mAdapter;

    /**
     * Last list received. It is set to null by `releaseResource`.
     */
    private List<GoodsDetailWatchLogContainer.GoodsDetailWatchLog> mResult;
    /**
     * Action name from the intent. It chooses the list kind on the server call and the detail
     * wording in each row.
     */
    private String mAction;
    /**
     * Task id from the `task_id` extra, or -1 when the intent has none.
     */
    private int mTid;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        mAdapter = new GoodsAttendOrLookListAdapter(getActivity());
        // The extra's key is the simple name of `GoodsDetailWatchLogContainer.Action`.
        mAction = intent.getStringExtra(GoodsDetailWatchLogContainer.Action.class.getSimpleName());
        mTid = intent.getIntExtra("task_id", -1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests under a tag equal to the current action string.
        api.cancelAll(mAction);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so coming back to the screen refreshes the list.
        showList(true);
    }

    /**
     * `maxlen` is passed in directly from the response rather than held in a field. A null list
     * changes nothing.
     */
    private void deliverResult(List<GoodsDetailWatchLogContainer.GoodsDetailWatchLog> result, int maxlen) {
        if (result != null) {
            if (getAdapter() == null) {
                setListAdapter(mAdapter);
            }
            mAdapter.setData(result, maxlen);
            if (isRefreshing())
                setRefreshing(false);
        }
    }

    /**
     * Always sends a request, whatever the argument. The response list is saved into `mResult`
     * before delivery. On error only the refresh indicator is stopped.
     */
    private void showList(boolean forceLoad) {
        api.getGoodsDetailWatchLogList(mTid, mAction, new Response.Listener<GoodsDetailWatchLogContainer>() {
                    @Override
                    public void onResponse(GoodsDetailWatchLogContainer response) {
                        deliverResult(mResult = response.list, response.maxlen);
                    }
                }
        ).setErrorListner(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setRefreshing(false);
            }
        });

    }

    /**
     * No header row (`createHeaderViewHolder` returns null). The footer appears only once at least
     * one item is loaded.
     */
    private class GoodsAttendOrLookListAdapter extends BaseTaskAdapter<GoodsDetailWatchLogContainer.GoodsDetailWatchLog> {

        public GoodsAttendOrLookListAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindItemView(GoodsDetailWatchLogContainer.GoodsDetailWatchLog watchLog, RecyclerView.ViewHolder h, int position) {
            GoodsAttendOrLookListFragment.ViewHolder holder = (GoodsAttendOrLookListFragment.ViewHolder) h;
            holder.icon.setHeaderUrl(UrlBuilder.getHeadingUrl(watchLog.user_id));
            holder.nameView.setText(watchLog.user_name);
            // The detail text depends on `mAction`, so the same entry can read differently in each
            // list kind.
            holder.detailView.setText(watchLog.getDetail(getContext(), mAction));
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {

        }

        @Override
        public boolean hasFooterView() {
            return getRealItemCount() > 0;
        }
    }


    /**
     * Drops the reference to the cached list.
     */
    @Override
    public void releaseResource() {
        if (mResult != null) {
            mResult = null;
        }
    }

    /**
     * Row holder built from the same `course_watchlog_list_item` layout as the course watch-log
     * rows, holding the title, avatar and detail views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public AvatarView icon;
        public TextView detailView;

        public ViewHolder(ViewGroup viewGroup) {
            super(View.inflate(viewGroup.getContext(), R.layout.course_watchlog_list_item, null));
            nameView = (TextView) itemView.findViewById(android.R.id.title);
            icon = (AvatarView) itemView.findViewById(android.R.id.icon);
            detailView = (TextView) itemView.findViewById(R.id.detailView);
        }

    }
}
