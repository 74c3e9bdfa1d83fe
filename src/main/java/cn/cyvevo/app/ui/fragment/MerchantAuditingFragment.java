/*
 * Shows a refreshable list of tasks under audit, topped by a header with three audit counts, for a
 * merchant. showList fetches a MerchantInfo from the api, keeps it in mTaskAuditing and its task
 * list in mTasks, and passes the list to deliverResult. deliverResult builds the adapter on first
 * use and stops the refresh spinner. The adapter fills the header from mTaskAuditing, and the
 * mIsHeaderRefreshed flag limits that to one fill per response.
 */
package cn.cyvevo.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.merchant.MerchantInfo;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 任务审核状态
 */
public class MerchantAuditingFragment extends RecyclerFragment<Task> 
	implements SwipeRefreshLayout.OnRefreshListener, NetworkRetryListener {

	/**
	 * Created on the first delivered result; it also serves as the fragment's list adapter.
	 */
	private MerchantAuditingAdapter mAdapter;
	/**
	 * Latest server response; only the header binding reads it, for the examining, examined and
	 * betimes counts.
	 */
	private MerchantInfo mTaskAuditing;
	/**
	 * False means the header still has to show the latest mTaskAuditing; onBindHeaderView sets it
	 * true once it has run.
	 */
	private boolean mIsHeaderRefreshed;
	/**
	 * Cached list from the last response, used only when showList is called without forceLoad.
	 */
	private List<Task> mTasks;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOnRefreshListener(this);
		setRetryNetworkingListener(this);
		// Divider starts at index 0, so the header row is separated from the first task as well.
		setItemDecoration(new DividerItemDecoration(getContext(), 
				getResources().getDimensionPixelSize(R.dimen.merchant_divider_height))
				.setFromIndex(0));
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh always goes to the network and ignores the cached mTasks.
		showList(true);
		mIsHeaderRefreshed = false;
	}
	@Override
	public void onRetry() {
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reloads every time the fragment becomes visible, so counts changed on the detail screen
		// show up on return.
		showList(true);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		api.cancelAll("getOrgTaskList");
	}
	@Override
	public void releaseResource() {
		
	}
	private void showList(boolean forceLoad) {
		// Both callers pass true, so the cached branch is taken only by a call with forceLoad
		// false.
		if (mTasks != null && !forceLoad) {
			deliverResult(mTasks);
		} else {
			this.api.getMerchantTaskExamine(new Response.Listener<MerchantInfo>() {
				@Override
				public void onResponse(MerchantInfo response) {
					// A null response leaves the old list and header in place, and the spinner
					// keeps running.
					if (response != null) {
						mTaskAuditing = response;
						// Cleared before delivery so the next header bind redraws the counts from
						// this response.
						mIsHeaderRefreshed = false;
						deliverResult(mTasks = response.list);
					}
				}
			}).setErrorListner(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure only the spinner is stopped; the existing list stays as it was.
					setRefreshing(false);
				}
			});
		}
	}
	private void deliverResult(List<Task> result) {
		// Null results are dropped, and so is any result that arrives after the fragment has left
		// its activity (getActivity() null).
		if (result != null) {
			FragmentActivity context = getActivity();
			if (context != null) {
				// Adapter is created lazily here because it needs a live activity, and this is the
				// first point where one is checked.
				if (getAdapter() == null) {
					setListAdapter(mAdapter = new MerchantAuditingAdapter(context));
					mAdapter.setHasHeaderView(true);
				}
				mAdapter.setData(result);
				if (isRefreshing()) {
					setRefreshing(false);
				}
			}
		}
	}
	/**
	 * Adapter whose header row shows the audit summary and whose rows show one task each, with an
	 * icon, name and examining count.
	 */
	private class MerchantAuditingAdapter extends BaseTaskAdapter<Task> {
		public MerchantAuditingAdapter(FragmentActivity context) {
			super(context);
		}

		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return new ItemViewHolder(parent);
		}
		@Override
		public void onBindItemView(Task item, RecyclerView.ViewHolder viewHolder, int pos) {
			// One listener per bind; it takes the task from the view tag, so it always opens the
			// detail of the row's current item.
			NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Task task = (Task) v.getTag();
					IntentBuilder.from(getActivity()).getMerchantAuditingDetailIntent(task).startActivity();
				}
			};
			ItemViewHolder holder = (ItemViewHolder) viewHolder;
			// The tag must be set on each bind, because recycled views would otherwise open the
			// task they showed before.
			holder.itemView.setTag(item);
			holder.iconView.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
			holder.titleView.setText(item.name);
			// examining is turned into a String first, because an int passed to setText would be
			// read as a resource id.
			holder.countView.setText(String.valueOf(item.examining));
			
			holder.itemView.setOnClickListener(noDoubleClickListener);
		}
		@Override
		public void onBindHeaderView(RecyclerView.ViewHolder viewHolder, int viewType) {
			HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
			// Skips rebinding when the header scrolls back into view. If mTaskAuditing is null the
			// flag is still set, and the header stays blank until a response clears it.
			if (!mIsHeaderRefreshed) {
				if (mTaskAuditing != null) {
					// Each label is built from a format string filled with the count, and the
					// count's own text is passed with the orange style.
					holder.auditingView.setText(StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange, 
							getString(R.string.merchant_auditing, mTaskAuditing.examining), String.valueOf(mTaskAuditing.examining)));
					holder.auditedView.setText(StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange, 
							getString(R.string.merchant_audited, mTaskAuditing.examined), String.valueOf(mTaskAuditing.examined)));
					holder.overtimeView.setText(StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_Orange, 
							getString(R.string.merchant_auditing_overtime, mTaskAuditing.betimes), String.valueOf(mTaskAuditing.betimes)));
				}
				mIsHeaderRefreshed = true;
			}
		}
		@Override
		public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
			return new HeaderViewHolder(parent);
		}
		public class ItemViewHolder extends RecyclerView.ViewHolder {
			public NetworkImageView iconView;
			public TextView titleView;
			private TextView countView;
			public ItemViewHolder(ViewGroup parent) {
				super(View.inflate(parent.getContext(), R.layout.merchant_auditing_list_item, null));
				iconView = (NetworkImageView) itemView.findViewById(android.R.id.icon);
				iconView.setDefaultImageResId(R.drawable.ic_default);
				titleView = (TextView) itemView.findViewById(android.R.id.title);
				countView = (TextView) itemView.findViewById(android.R.id.text1);
				itemView.setBackgroundColor(Color.WHITE);
			}
		}
		/**
		 * Built in code: a horizontal row with three equal columns for in-audit, audited and
		 * overtime counts.
		 */
		private class HeaderViewHolder extends RecyclerView.ViewHolder {
			public TextView auditingView, auditedView, overtimeView;
			public HeaderViewHolder(ViewGroup parent) {
				super(new LinearLayout(getContext()));
				LinearLayout layout = (LinearLayout) itemView;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int padding = getResources().getDimensionPixelSize(R.dimen.et_padding);
				layout.setPadding(padding, padding, padding, padding);
				itemView.setLayoutParams(params);
				layout.setBackgroundColor(getResources().getColor(android.R.color.white));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				auditingView = createTextView();
				auditedView = createTextView();
				overtimeView = createTextView();
				layout.addView(auditingView);
				layout.addView(auditedView);
				layout.addView(overtimeView);
			}
			private TextView createTextView() {
				TextView result = new TextView(mContext);
				result.setTextAppearance(mContext, R.style.LHBTextView_Medium_Gray);
				// Width 0 with weight 1 gives each of the three views one third of the row.
				result.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				result.setGravity(Gravity.CENTER);
				return result;
			}
		}
	}
}
