/*
 * Shows one page of audit entries for a single task and status, filtered by a delivery address,
 * inside the parent's pager. The task, status and address come from the arguments the parent set.
 * showList fetches the first page from log id 0 and replaces the rows, while onLoadMore continues
 * from the cur_logid of the last response and appends. Both paths store the total for this status,
 * compare it with the loaded rows to decide whether more can load, and pass the response to the
 * parent so the tab counts update; pull-to-refresh and retry rerun showList with the last address
 * and flag.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.merchant.AuditingDetail;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

public class MerchantAuditingDetailListFragment extends
		RecyclerFragment<Task> implements NetworkRetryListener,
		SwipeRefreshLayout.OnRefreshListener, RecyclerFragment.OnScrollLocationListner {

	/**
	 * Created in onActivityCreated, but attached to the list only by the first non-null response.
	 */
	private AuditingDetailListAdapter mAdapter;
	private DeliveryAddress mAddress;
	private AuditingDetail mAuditingDetail;
	private Task.Status mStatus;
	private Task mTask;
	private boolean mIsChangedSelect;
	/**
	 * Paging cursor: the cur_logid of the latest response, sent as the starting point of the next
	 * onLoadMore request.
	 */
	private long mCurrLogId;
	/**
	 * Total entries for this status as the response reports it; more rows load only while it
	 * exceeds the rows held.
	 */
	private long mTotalCount;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTask = (Task) getArguments().getParcelable(Task.TAG);
		mStatus = (Task.Status) getArguments().getSerializable(
				Task.Status.class.getSimpleName());
		mAddress = (DeliveryAddress) getArguments().getParcelable(
				DeliveryAddress.TAG);

		setSwipeRefreshEnabled(true);
		setOnRefreshListener(this);
		setScrollManagerLocation(this);
		setItemDecoration(new DividerItemDecoration(getContext(),
				getResources().getDimensionPixelSize(
						R.dimen.merchant_divider_height)).setFromIndex(0));
		// On a new instance the flag is still false, so the first load is sent without the change
		// flag.
		showList(mAddress, mIsChangedSelect);
	}

	@Override
	public void onRetry() {
		showList(mAddress, mIsChangedSelect);
	}

	@Override
	public void onRefresh() {
		showList(mAddress, mIsChangedSelect);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new AuditingDetailListAdapter(getActivity());
	}

	/**
	 * Always restarts from log id 0 and replaces the rows; a null response changes nothing, and an
	 * error only stops the refresh indicator.
	 */
	public void showList(DeliveryAddress address, boolean mIsChangedSelect) {
		mAddress = address;
		// The parameter shadows the field, so this. is needed to keep the flag for later refresh,
		// retry and load-more calls.
		this.mIsChangedSelect = mIsChangedSelect;
		api.getMerchantAuditingDetailList(0L, mTask, mStatus, mAddress,
				mIsChangedSelect, new Response.Listener<AuditingDetail>() {
					@Override
					public void onResponse(AuditingDetail response) {
						if (response != null) {
							mAuditingDetail = response;

							if (getAdapter() == null) {
								setListAdapter(mAdapter);
							}

							mTotalCount = response.getTotalCount(mStatus);
							mAdapter.setData(response.list);
							// For example, a total of 25 with 10 rows loaded enables paging, while
							// a total of 10 with 10 rows does not.
							mAdapter.setCanLoadMore(mTotalCount > mAdapter
									.getRealItemCount());
							mCurrLogId = response.cur_logid;

							if (isRefreshing()) {
								setRefreshing(false);
							}

							// The parent may be absent, hence the null check before the counts are
							// pushed to the tabs.
							MerchantAuditingDetailFragment fragment = (MerchantAuditingDetailFragment) getParentFragment();
							if (fragment != null) {
								fragment.updateTabTitle(response);
							}
						}
					}
				}).setErrorListner(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setRefreshing(false);
			}
		});
	}

	private class AuditingDetailListAdapter extends
			BaseTaskAdapter<AuditingDetail.Summary> {

		public AuditingDetailListAdapter(FragmentActivity context) {
			super(context);
			enablePager(true);
		}

		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return new SummaryViewHolder(parent);
		}

		@Override
		public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent,
				int viewType) {
			// No header view is built, and onBindHeaderView is left empty to match.
			return null;
		}

		@Override
		public void onBindItemView(final AuditingDetail.Summary item,
				RecyclerView.ViewHolder h, final int pos) {
			SummaryViewHolder holder = (SummaryViewHolder) h;
			// The default image is set before any URL, so rows with no thumbnail URL show it.
			holder.icon.setDefaultImageResId(R.drawable.ic_default);
			if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
				holder.icon.setImageUrl(item.getThumbnailUrl(),
						api.getImageLoader());
			}

			StringBuilder sbDetail = new StringBuilder();
			sbDetail.append(item.area).append(" ").append(item.addr);

			holder.titleView.setText(item.name);
			holder.detailView.setText(sbDetail.toString());
			holder.dateView.setText(item.getDateTime());
			holder.auditerView.setText(item.getAuditer(getContext()));

			holder.itemView.setTag(item);
			holder.itemView.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Opens the entries screen with the whole loaded list and this row's position;
					// the result goes to the parent fragment under REQUEST_AUDITING, where a
					// RESULT_OK reloads every tab.
					IntentBuilder
							.from(getActivity())
							.getMerchantGoodsImageIntent(mAuditingDetail,
									mTask, mAdapter.getData(), mStatus, pos)
							.startActivityForResult(getParentFragment(),
									MerchantAuditingDetailFragment.REQUEST_AUDITING);
				}
			});
		}

		@Override
		public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {
		}

		public class SummaryViewHolder extends RecyclerView.ViewHolder {
			public NetworkImageView icon;
			public TextView titleView;
			public TextView detailView;
			public TextView dateView;
			public TextView auditerView;

			public SummaryViewHolder(ViewGroup parent) {
				// The row layout is inflated with no parent view.
				super(View.inflate(parent.getContext(),
						R.layout.merchant_auditing_detail_list_item, null));
				this.icon = (NetworkImageView) itemView
						.findViewById(android.R.id.icon);
				this.titleView = (TextView) itemView
						.findViewById(android.R.id.title);
				this.detailView = (TextView) itemView
						.findViewById(android.R.id.text1);
				this.dateView = (TextView) itemView
						.findViewById(android.R.id.text2);
				this.auditerView = (TextView) itemView
						.findViewById(R.id.auditerView);
			}
		}
	}

	public String getTabTitle(Context context) {
		// Resolves the string id the parent stored under Intent.EXTRA_TITLE; the context is passed
		// in because the parent calls this while building tab titles.
		return context.getString(getArguments().getInt(Intent.EXTRA_TITLE));
	}

	@Override
	public void releaseResource() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Asks api to cancel the work filed under this tab's status as the view goes away.
		api.cancelAll(mStatus);
	}

	/**
	 * The scroll-position callbacks are required by OnScrollLocationListner and do nothing here.
	 */
	@Override
	public void onTop() {
	}

	@Override
	public void onBottom() {
	}

	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollDown() {
	}

	@Override
	public void onLoadMore() {
		// The total is checked again on every call; once all rows are in, the else branch turns
		// paging off and redraws so the list stops asking.
		if (mTotalCount > mAdapter.getRealItemCount()) {
			api.getMerchantAuditingDetailList(mCurrLogId, mTask, mStatus,
					mAddress, mIsChangedSelect,
					new Response.Listener<AuditingDetail>() {
						@Override
						public void onResponse(AuditingDetail response) {
							if (response != null) {
								// Appends after the rows already held and moves the cursor to the
								// new cur_logid.
								mAdapter.appendData(response.list);
								mCurrLogId = response.cur_logid;
								mTotalCount = response.getTotalCount(mStatus);

								if (isRefreshing()) {
									setRefreshing(false);
								}

								MerchantAuditingDetailFragment fragment = (MerchantAuditingDetailFragment) getParentFragment();
								if (fragment != null) {
									fragment.updateTabTitle(response);
								}
							}
						}
					}).setErrorListner(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					setRefreshing(false);
				}
			});
		} else {
			mAdapter.setCanLoadMore(false);
			mAdapter.notifyDataSetChanged();
		}
	}
}
