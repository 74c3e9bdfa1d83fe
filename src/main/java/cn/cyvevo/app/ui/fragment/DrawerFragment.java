/*
 * Shows a list of Task items from api.getHomeRecommend in a RecyclerFragment, feeding them to a
 * DrawerListAdapter and caching the last response in mTasks. onStart and pull-to-refresh always
 * fetch again, while a network retry reuses the cache when present. Scroll callbacks let the host
 * LHBDrawerActivity show ads at the top of the list and hide them once the user scrolls past the
 * first items. Pending requests are cancelled when the view is destroyed.
 */
package cn.cyvevo.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.LHBDrawerActivity;
import cn.cyvevo.app.ui.adapter.DrawerListAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class DrawerFragment extends
		RecyclerFragment<Task> implements SwipeRefreshLayout.OnRefreshListener,
		NetworkRetryListener, RecyclerFragment.OnScrollLocationListner{
	private LHBDrawerActivity activity;
	// 数据集合
	private List<Task> mTasks;
	// adapter
	private DrawerListAdapter mAdapter;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOnRefreshListener(this);
		setRetryNetworkingListener(this);
		setScrollManagerLocation(this);
	
		// 初始化
		getListView().setBackgroundColor(Color.WHITE);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be an LHBDrawerActivity, otherwise this cast throws.
		activity = (LHBDrawerActivity) getActivity();
		// Created here so it exists before onStart triggers the first load and deliverResult uses
		// it.
		mAdapter = new DrawerListAdapter(
				activity);
		
	}


	// 加载全部数据
	@Override
	public void onRefresh() {
		showList(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		showList(true);
	}

	private void showList(boolean forceLoad) {
		// With forceLoad false and a cached list, no request is made; a null cache always falls
		// through to a fetch.
		if (mTasks != null && !forceLoad) {
			deliverResult(mTasks);
		} else {
			api.getHomeRecommend(new Response.Listener<List<Task>>() {

				@Override
				public void onResponse(List<Task> response) {
					// Drops the response if the fragment was detached while the request was
					// pending, so no cache or adapter update happens.
					if (isDetached())
						return;
					mTasks = response;
					deliverResult(mTasks);
				}
			}).setErrorListner(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On error only the refresh spinner is stopped; the cache and list stay as
					// they were.
					setRefreshing(false);
				}
			});
		}

	}

	private void deliverResult(List<Task> result) {
		// A null response is ignored, leaving the spinner running and the adapter unset.
		if (result != null) {
			// 设置Adapter
			if (getAdapter() == null) {
				setListAdapter(mAdapter);
			}
			mAdapter.setData(result);
			if (isRefreshing()) {
				setRefreshing(false);
			}
		}
	}

	@Override
	public void onRetry() {
		showList(false);
	}

	@Override
	public void releaseResource() {
		if (mTasks != null) {
			mTasks = null;
		}
	}

	@Override
	public void onTop() {
		if(activity!=null)
			activity.showAds(true);
	}

	@Override
	public void onBottom() {
	}
	
	@Override
	public void onScrollUp() {
		// Ads are hidden only once the first visible item is at position 3 or later; at position 2
		// an upward scroll leaves them shown.
		if(findFirstVisibleItemPosition() >= 3){
			
			if(activity!=null)
				activity.showAds(false);
		}

	}

	@Override
	public void onScrollDown() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels outstanding requests under this tag so their callbacks do not run against a
		// destroyed view.
		api.cancelAll("getHomeRecommend");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		updateHeaderData(2000);
	}
	
	public void updateHeaderData(int requestCode){
		if(mAdapter!=null){
			mAdapter.updateHeaderData(requestCode);
		}
	}

	@Override
	public void onLoadMore() {
		
	}
}
