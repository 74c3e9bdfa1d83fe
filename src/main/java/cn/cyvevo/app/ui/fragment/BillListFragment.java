/*
 * Shows wallet billing records for a bill type and container id taken from the fragment arguments.
 * showList requests them on every start, retry and refresh, with no cached copy, and
 * onRefreshComplete attaches the adapter on the first response before passing it the data. The
 * inner adapter formats each amount using the fragment's mType, so both the request and the
 * display depend on the same argument.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Bill;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class BillListFragment extends RecyclerFragment<Bill> implements NetworkRetryListener, SwipeRefreshLayout.OnRefreshListener {

    private BillListAdapter mAdapter;

    private int mContainerId;

    private Bill.BillType mType;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	// Arguments are optional; without them mType stays null and mContainerId stays 0 for the
	// request.
	Bundle args = getArguments();
	if (args != null) {
	    mType = (Bill.BillType) args.getSerializable(Bill.TAG_BILLTYPE);
	    mContainerId = args.getInt("container_id");
	}

	// The pull gesture is disabled, but the refresh listener is still registered.
	setSwipeRefreshEnabled(false);
	setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	mAdapter = new BillListAdapter(getActivity());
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
	// Each call sends a new request; earlier results are not kept.
	api.getWalletBilling(mContainerId, mType, new Response.Listener<List<Bill>>() {

	    @Override
	    public void onResponse(List<Bill> response) {
		onRefreshComplete(response);
	    }
	}).setErrorListner(new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(VolleyError error) {
		// On error only the spinner stops, and the items shown are left as they are.
		setRefreshing(false);
	    }
	});
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();

	// Cancels pending billing requests tagged with the bill type.
	api.cancelAll(mType);
    }

    private void onRefreshComplete(List<Bill> result) {
	if (getAdapter() == null) {
	    setListAdapter(mAdapter);
	}
	mAdapter.setData(result);

	if (isRefreshing()) {
	    setRefreshing(false);
	}
    }

    /**
     * Non-static inner class, so onBindItemView can read the fragment's mType when formatting
     * amounts.
     */
    private class BillListAdapter extends BaseTaskAdapter<Bill> {

	public BillListAdapter(FragmentActivity context) {
	    super(context);
	}

	@Override
	public boolean hasFooterView() {
	    // No footer row, so the list ends at the last bill.
	    return false;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
	    return new BillViewHolder(View.inflate(parent.getContext(), R.layout.records_list_item, null));
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
	    return null;
	}

	@Override
	public void onBindItemView(Bill item, RecyclerView.ViewHolder h, int pos) {
	    BillViewHolder holder = (BillViewHolder) h;
	    holder.date.setText(item.getDate());
	    holder.title.setText(item.title);
	    // The same bill is formatted according to the fragment's bill type.
	    holder.amount.setText(item.getAmount(mContext, mType));

	}

	@Override
	public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {
	}

	public class BillViewHolder extends RecyclerView.ViewHolder {

	    public TextView date;
	    public TextView title;
	    public TextView amount;

	    public BillViewHolder(View itemView) {
		super(itemView);

		date = (TextView) itemView.findViewById(android.R.id.text1);
		title = (TextView) itemView.findViewById(android.R.id.title);
		amount = (TextView) itemView.findViewById(R.id.tv_score);
	    }
	}

    }

    @Override
    public void releaseResource() {

    }

}
