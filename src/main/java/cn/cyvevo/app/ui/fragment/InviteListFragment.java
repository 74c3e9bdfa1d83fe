/*
 * Lists invite rewards of one award type and supplies a tab title with the matching total to its
 * host MyInviteActivity. Start, retry and pull-to-refresh all request the invite info again; the
 * response is kept in mInviteInfo, and either its deduct list or its recommends list goes to the
 * adapter. After each delivery the activity is asked to update this type's tab title, which calls
 * back into getTabTitle to read the total from mInviteInfo.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.InviteInfo;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.MyInviteActivity;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class InviteListFragment extends RecyclerFragment<Task>
        implements NetworkRetryListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the arguments under InviteInfo.Invite.TAG; it picks which list and total are shown
     * and is handed to cancelAll.
     */
    private InviteInfo.Invite.AwardType mType;
    private MyInviteActivity activity;
    /**
     * Last response, read by getTabTitle; null until the first response arrives.
     */
    private InviteInfo mInviteInfo;
    private InviteListAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mType = (InviteInfo.Invite.AwardType)getArguments().getSerializable(InviteInfo.Invite.TAG);
        setSwipeRefreshEnabled(true);
        setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is always a MyInviteActivity.
        activity = (MyInviteActivity) getActivity();
        mAdapter = new InviteListAdapter(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        showList();
    }

    @Override
    public void onRetry() {
        showList();
    }

    @Override
    public void onRefresh() {
        showList();
    }

    private void showList() {
        // Unlike the other lists there is no cache here, so every call goes to the network.
        api.getInviteList(mType, new Response.Listener<InviteInfo>() {
            @Override
            public void onResponse(InviteInfo info) {
                mInviteInfo = info;
                // TASK shows deductlist; any other award type shows recommendslist.
                onRefreshComplete(mType.equals(InviteInfo.Invite.AwardType.TASK) ? info.deductlist : info.recommendslist);
            }
        }).setErrorListner(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setRefreshing(false);
            }
        });
    }

    /**
     * Builds a title such as the string for titleId with the total filled in, where only the total
     * gets the dark orange medium style.
     */
    public SpannableString getTabTitle(Context context) {
        int titleId = getArguments().getInt(Intent.EXTRA_TITLE);
        // Reads the award type from the arguments rather than mType, so it works before
        // onViewCreated has set mType.
        InviteInfo.Invite.AwardType awardType = (InviteInfo.Invite.AwardType) getArguments().getSerializable(InviteInfo.Invite.TAG);
        boolean taskType = awardType.equals(InviteInfo.Invite.AwardType.TASK);
        // Stays 0 before the first response, so the tab shows a zero total at first.
        int number = 0;
        if (mInviteInfo != null) {
            number = taskType ? mInviteInfo.deduct : mInviteInfo.recommends;
        }

        String value;
        if (taskType) {
            // For TASK the total is formatted as a price; other types show it as a count of
            // people.
            value = Task.getPrice(context, number, 0L);
        } else {
            value = context.getString(R.string.people_x, String.valueOf(number));
        }
        return StringUtils.getSpannable(context, R.style.LHBTextView_Medium_DarkOrange,
                context.getString(titleId, value), value);
    }

    @Override
    public void releaseResource() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        api.cancelAll(mType);
    }

    /**
     * Attaches the adapter on first delivery, then passes the list even if it is null; the adapter
     * then reports zero items.
     */
    private void onRefreshComplete(List<InviteInfo.Invite> result) {
        if(getAdapter() == null) {
            setListAdapter(mAdapter);
        }

        mAdapter.setData(result);
        if (isRefreshing()) {
            setRefreshing(false);
        }
        // Runs after every successful load so the tab title picks up the new total from
        // mInviteInfo.
        if (activity != null) {
            activity.updateTabTitle(mType);
        }
    }

    private class InviteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<InviteInfo.Invite> mData;
        private Context mContext;

        public InviteListAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<InviteInfo.Invite> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            InviteInfo.Invite item = mData.get(position);
            InviteViewHolder holder = (InviteViewHolder) h;
            holder.icon.setDefaultImageResId(R.drawable.ic_default);
            holder.icon.setImageUrl(item.getIconUrl(mType), api.getImageLoader());
            holder.date.setText(item.getDate());
            // Date is hidden for TASK rewards and shown for the other type.
            holder.date.setVisibility(mType.equals(InviteInfo.Invite.AwardType.TASK) ? View.GONE : View.VISIBLE);
            holder.title.setText(item.getTitle(mContext, mType));
            holder.detail.setText(item.getDetail(mContext, mType));
        }

        @Override
        public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InviteViewHolder(View.inflate(parent.getContext(), R.layout.invite_list_item, null));
        }

        public class InviteViewHolder extends RecyclerView.ViewHolder {
            public NetworkImageView icon;
            public TextView date;
            public TextView title;
            public TextView detail;

            public InviteViewHolder(View itemView) {
                super(itemView);
                icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
                date = (TextView) itemView.findViewById(android.R.id.text1);
                title = (TextView) itemView.findViewById(android.R.id.title);
                detail = (TextView) itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
