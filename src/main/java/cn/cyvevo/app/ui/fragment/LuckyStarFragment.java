/*
 * Loads lucky stars from the api into a refreshable list and caches the last result. deliverResult
 * creates the adapter the first time non-null data arrives and hides the refresh indicator after
 * each delivery. Pending requests are cancelled by LuckyStar.TAG when the view is destroyed.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.cyvevo.app.model.LuckyStar;
import cn.cyvevo.app.ui.adapter.LuckyStarsAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * Lucky star list; refresh and start always fetch, while retry shows the cached list and fetches
 * only when none is cached.
 */
public class LuckyStarFragment extends RecyclerFragment
        implements SwipeRefreshLayout.OnRefreshListener, NetworkRetryListener {

    private LuckyStarsAdapter mAdapter;
    /**
     * Cached result from the last response; it decides whether a retry needs a request.
     */
    private List<LuckyStar> mStars;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this);
        setRetryNetworkingListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        api.cancelAll(LuckyStar.TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        showList(true);
    }

    private void deliverResult(List<LuckyStar> result) {
        // A null cache or response is ignored, leaving the adapter and refresh state untouched.
        if (result != null) {
            if (getAdapter() == null) {
                // The adapter is created lazily here, so mAdapter stays null until the first
                // non-null list arrives.
                setListAdapter(mAdapter = new LuckyStarsAdapter(getActivity()));
            }
            mAdapter.setData(result);
            if (isRefreshing()) {
                setRefreshing(false);
            }
        }
    }

    @Override
    public void onRetry() {
        // Passes true only when nothing is cached, so a retry with cached stars redraws them
        // without a request.
        showList(mStars == null);
    }

    @Override
    public void onRefresh() {
        showList(true);
    }

    private void showList(boolean forceLoad) {
        if (!forceLoad) {
            deliverResult(mStars);
        } else {
            api.getLuckyStars(new Response.Listener<List<LuckyStar>>() {
                @Override
                public void onResponse(List<LuckyStar> stars) {
                    deliverResult(mStars = stars);
                }
            }).setErrorListner(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load only stops the refresh indicator; any cached list stays on
                    // screen.
                    setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void releaseResource() {
    }
}
