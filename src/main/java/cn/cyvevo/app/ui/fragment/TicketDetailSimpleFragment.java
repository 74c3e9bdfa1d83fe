/*
 * Lists a task's tickets in a compact form, with a divider between rows, and reports their summed
 * price to the host TicketDetailActivity. The task comes from the arguments set by newInstance.
 * onStart and onRefresh call showList, which fetches data through api.getSimpleTicketDetails,
 * caches it in mTicketDetails and passes it to deliverResult. deliverResult creates the adapter on
 * first use, sets its data and sends the total of passed tips to the activity. Each row shows the
 * date, the ticket number, a tappable task thumbnail, a title built from quantity and award, and a
 * status line.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TicketDetail;
import cn.cyvevo.app.ui.activity.TicketDetailActivity;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class TicketDetailSimpleFragment extends RecyclerFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private TicketDetailActivity mActivity;
	private TicketDetailSimpleAdapter mAdapter;
	private Task mTask;
	private List<TicketDetail> mTicketDetails;

	public static TicketDetailSimpleFragment newInstance(Task task) {
		TicketDetailSimpleFragment f = new TicketDetailSimpleFragment();

		Bundle b = new Bundle();
		b.putParcelable(Task.TAG, task);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Requires a TicketDetailActivity host; any other context makes this cast throw.
		mActivity = (TicketDetailActivity) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOnRefreshListener(this);

		Bundle args = getArguments();
		// mTask is set here, before onStart issues the request; the adapter's getTitle also reads
		// it.
		mTask = args.getParcelable(Task.TAG);

		setItemDecoration(new DividerItemDecoration(getContext(), 0));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops requests filed under TicketDetail.TAG so responses do not arrive after the views
		// are destroyed.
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
	 * A null result is ignored; the adapter is created once, and later results only replace its
	 * data.
	 */
	private void deliverResult(List<TicketDetail> result) {
		if (result != null) {

			if (getAdapter() == null) {
				setListAdapter(mAdapter = new TicketDetailSimpleAdapter(getActivity()));
			}

			mAdapter.setData(result);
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
			if (mTask != null) {
				api.getSimpleTicketDetails(mTask.task_id,
						new Response.Listener<List<TicketDetail>>() {
							@Override
							public void onResponse(List<TicketDetail> response) {
								deliverResult(mTicketDetails = response);
							}
						}).setErrorListner(new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only stops the refresh indicator and leaves the rows
						// already shown unchanged.
						setRefreshing(false);
					}
				});
			}
		}
	}

	private class TicketDetailSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private Context mContext;
		private List<TicketDetail> mData;

		public TicketDetailSimpleAdapter(Context context) {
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
		 * Adds the tip of passed items only; for example, tips 4 (passed) and 6 (not passed) total
		 * 4.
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

			holder.date.setText(item.getDateTime());
			holder.ticketNo.setText(item.getTicketNum(mContext));
			holder.icon.setImageUrl(item.getTaskThumbUrl(),
					api.getImageLoader());
			// A new listener is set on every bind, so a recycled holder opens the thumbnail of the
			// item it now shows, not of its previous one.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentBuilder.from(getActivity())
							.getImageViewIntent(item.getTaskThumbUrl()).startActivity();
				}
			});
			holder.title.setText(getTitle(item));
			holder.status.setText(getStatus(item));
		}
		
		/**
		 * Builds the text from the item's status name; for a not-passed item with a non-empty
		 * reason, it becomes the name, a colon and the reason.
		 */
		private String getStatus(TicketDetail item){
			StringBuilder result = new StringBuilder(item.getStatusNameReal(mContext));
			
			// status is an int compared with an enum ordinal, so this check depends on the
			// declaration order of Task.Status.
			if(item.status == Task.Status.NOT_PASS.ordinal() && !TextUtils.isEmpty(item.reasonname)){
				result.append(":").append(item.reasonname);
			}
			
			return result.toString();
		}
		
		/**
		 * mTask is non-null whenever rows exist, because data is requested only when mTask is set.
		 * The award string is computed once, then used both inside the formatted title and as the
		 * part passed to StringUtils.getSpannable with the R.style.LHBTextView_Medium_DarkOrange
		 * style.
		 */
		public SpannableString getTitle(TicketDetail item){
			String tips = Task.getAward(mContext, mTask.isTipTypeMoney(), item.tip);
			String txt = getString(R.string.ticket_detail_simple_title, item.quantity,
					mTask.getTipTypeName(mContext), tips);
			
			return StringUtils.getSpannable(mContext, R.style.LHBTextView_Medium_DarkOrange, txt, tips);
		}

		@Override
		public TicketDetailViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new TicketDetailViewHolder(View.inflate(parent.getContext(),
					R.layout.ticket_detail_simple_item, null));
		}

		public class TicketDetailViewHolder extends RecyclerView.ViewHolder {

			public TextView date;
			public TextView ticketNo;
			public NetworkImageView icon;
			public TextView title;
			public TextView status;
			
			public TicketDetailViewHolder(View itemView) {
				super(itemView);

				date = (TextView) itemView.findViewById(android.R.id.text1);
				ticketNo = (TextView) itemView.findViewById(android.R.id.text2);
				icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
				icon.setDefaultImageResId(R.drawable.ic_default);
				title = (TextView) itemView.findViewById(android.R.id.title);
				status = (TextView) itemView.findViewById(R.id.tv_status);
			}
		}
	}
}
