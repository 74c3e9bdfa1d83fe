/*
 * Shows the ticket details of one task in a pull-to-refresh list and reports their summed price to
 * the host activity. newInstance stores the task in the arguments and onViewCreated reads it back.
 * onStart and onRefresh both call showList, which fetches the task's details through
 * api.getTicketDetails and keeps the response in mTicketDetails. deliverResult then creates the
 * adapter on first use, hands it the list and sends the adapter's total to
 * TicketDetailActivity.updateTotalPrice.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TicketDetail;
import cn.cyvevo.app.ui.activity.TicketDetailActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class TicketDetailFragment extends RecyclerFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private TicketDetailActivity mActivity;
	private TicketDetailAdapter mAdapter;
	private Task mTask;
	private List<TicketDetail> mTicketDetails;

	public static TicketDetailFragment newInstance(Task task) {
		TicketDetailFragment f = new TicketDetailFragment();

		Bundle b = new Bundle();
		b.putParcelable(Task.TAG, task);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity;
		// deliverResult needs mActivity to report the total price.
		mActivity = (TicketDetailActivity) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOnRefreshListener(this);

		Bundle args = getArguments();
		// onStart comes after onViewCreated in the fragment lifecycle, so mTask is already set
		// when onStart starts the request.
		mTask = args.getParcelable(Task.TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels requests filed under TicketDetail.TAG so a late response does not reach
		// deliverResult after the views are gone.
		api.cancelAll(TicketDetail.TAG);
	}

	@Override
	public void onStart() {
		super.onStart();

		showList(true);
	}

	@Override
	public void releaseResource() {
	}

	/**
	 * A null result is ignored; the adapter is created once and reused, so later refreshes only
	 * swap its data.
	 */
	private void deliverResult(List<TicketDetail> result) {
		if (result != null) {

			if (getAdapter() == null) {
				setListAdapter(mAdapter = new TicketDetailAdapter(getActivity()));
			}

			mAdapter.setData(result);
			// Must follow setData, because getTotalPrice sums the list the adapter now holds.
			mActivity.updateTotalPrice(mAdapter.getTotalPrice());
			
			if(isRefreshing()) setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		showList(true);
	}

	private void showList(boolean forceLoad) {
		if (mTicketDetails != null && !forceLoad) {
			deliverResult(mTicketDetails);
		} else {
			// Without a task there is no id to request, so nothing is loaded.
			if (mTask != null) {
				api.getTicketDetails(mTask.task_id,
						new Response.Listener<List<TicketDetail>>() {
							@Override
							public void onResponse(List<TicketDetail> response) {
								// Caches the response before delivering it; showList reuses this
								// copy when forceLoad is false.
								deliverResult(mTicketDetails = response);
							}
						}).setErrorListner(new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the refresh indicator is stopped, and any list already
						// shown stays as it was.
						setRefreshing(false);
					}
				});
			}
		}
	}

	private class TicketDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private Context mContext;
		private List<TicketDetail> mData;

		public TicketDetailAdapter(Context context) {
			mContext = context;
		}

		public void setData(List<TicketDetail> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return null != mData ? mData.size() : 0;
		}
		
		/**
		 * Sums the tip of passed items only; for example, tips 5 (passed), 3 (not passed) and 2
		 * (passed) give 7.
		 */
		public int getTotalPrice(){
			int price = 0;
			
			for (TicketDetail e : mData) {
				price += e.isPassed() ? e.tip : 0;
			}
			
			return price;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final TicketDetail item = mData.get(position);
			TicketDetailViewHolder holder = (TicketDetailViewHolder) viewHolder;

			holder.icon.setImageUrl(item.getHeadingUrl(),
					api.getImageLoader());
			holder.name.setText(item.getTitle(mContext));
			holder.tip.setText(item.getTips(mContext));
			holder.ticketNo.setText(item.getTicketNum(mContext));
			holder.date.setText(item.getDateTime());
		}

		@Override
		public TicketDetailViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new TicketDetailViewHolder(View.inflate(parent.getContext(),
					R.layout.ticket_detail_item, null));
		}

		public class TicketDetailViewHolder extends RecyclerView.ViewHolder {

			public NetworkImageView icon;
			public TextView name;
			public TextView tip;
			public TextView date;
			public TextView ticketNo;

			public TicketDetailViewHolder(View itemView) {
				super(itemView);

				icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
				icon.setDefaultImageResId(R.drawable.ic_default);
				name = (TextView) itemView.findViewById(android.R.id.title);
				tip = (TextView) itemView.findViewById(R.id.tv_tips);
				date = (TextView) itemView.findViewById(android.R.id.text1);
				ticketNo = (TextView) itemView.findViewById(android.R.id.text2);
			}
		}
	}
}
