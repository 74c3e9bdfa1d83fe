/*
 * Shows the course home list in a swipe-refresh recycler, fetching it with api.getCourseHome and
 * caching the last response in mTasks. Every onStart and every pull-to-refresh forces a new
 * request, while a network retry reuses the cache when one exists. The adapter is attached only
 * when the first non-null result arrives. A location lookup is also started on creation, and its
 * result is only logged.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.adapter.CourseHomeListAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class CourseHomeListFragment extends RecyclerFragment<Task>
        implements SwipeRefreshLayout.OnRefreshListener, NetworkRetryListener, LocationHelper.LHBLocationListener
{

    private CourseHomeListAdapter mAdapter;
    private List<Task> mTasks;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter shows a header row ahead of the task items.
        mAdapter = new CourseHomeListAdapter(getActivity());
        mAdapter.setHasHeaderView(true);
        // Starts a location lookup whose result arrives in onLBSChanged.
        LocationHelper.get(getContext())
                .setOnLHBLocationListener(this)
                .obtainLBS();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Same search view setup as CourseFragment; the cast requires a MainActivity host.
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity != null)
        {
            mainActivity.setupSearchView();
            mainActivity.getSearchView().setFocusable(false);
            mainActivity.getSearchView().setHint(R.string.course_search_course_tips);
        }

    }

    @Override
    public void onLBSChanged(LBS lbs)
    {
        MyLog.d(this, "CourseHomeListFragment onLBSChanged" + lbs.toString());
    }

    @Override
    public void onLBSFail()
    {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this);
        setRetryNetworkingListener(this);
        setItemDecoration(new DividerItemDecoration(getApp(), 26));
    }

    @Override
    public void releaseResource()
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels an in-flight home list request by its tag.
        api.cancelAll("getCourseHomeList");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Forced, so each return to the screen reloads the list.
        showList(true);
    }

    /**
     * Null results change nothing; the adapter is set once, on the first non-null result, and
     * later results replace its data.
     */
    private void deliverResult(List<Task> data)
    {
        if (data != null)
        {
            if (getAdapter() == null)
            {
                setListAdapter(mAdapter);
            }
            mAdapter.setData(data);
            if (isRefreshing())
            {
                setRefreshing(false);
            }
        }
    }

    @Override
    public void onRetry()
    {
        showList(false);
    }

    @Override
    public void onRefresh()
    {
        showList(true);
    }

    /**
     * force true always requests; force false serves mTasks when present, e.g. onRetry after a
     * successful load redraws the cached list with no network call.
     */
    private void showList(boolean force)
    {
        if (mTasks == null || force)
        {
            api.getCourseHome(
                    new Response.Listener<List<Task>>()
                    {
                        @Override
                        public void onResponse(List<Task> response)
                        {
                            // Stored before delivery so later non-forced calls can reuse it.
                            deliverResult(mTasks = response);
                        }
                    }).setErrorListner(new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On error only the refresh indicator stops; the shown list stays as it was.
                    setRefreshing(false);
                }
            });
        } else
        {
            deliverResult(mTasks);
        }
    }
}
