/*
 * Loads the filtered course list for its parent CourseFragment, reading category and sort order
 * from the parent each time it fetches. onViewCreated casts getParentFragment, so the parent must
 * be a CourseFragment. Results are cached in mTasks: refreshes always refetch, a retry reuses the
 * cache, and an image view is shown when the list is empty.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.adapter.CourseHomeListAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.view.DividerItemDecoration;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class CourseListFragment extends RecyclerFragment
        implements SwipeRefreshLayout.OnRefreshListener, NetworkRetryListener
{

    private CourseHomeListAdapter mAdapter;
    private List<Task> mTasks;
    private ImageView mEmptyView;
    private int mType;
    private Task.OrderType mSort;
    private CourseFragment courseFragment;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        MainActivity mainActivity = (MainActivity) context;
        // The adapter is created at attach time, before any result can arrive.
        mAdapter = new CourseHomeListAdapter(mainActivity);
    }

    @Override
    public void releaseResource()
    {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The empty image is built on first use and reused afterwards.
        setEmptyView(getEmptyView());
        setOnRefreshListener(this);
        setRetryNetworkingListener(this);
        // showList reads the filter from this parent reference.
        courseFragment = (CourseFragment) getParentFragment();
        setItemDecoration(new DividerItemDecoration(getApp(), 26));
    }

    private View getEmptyView()
    {
        if (mEmptyView == null)
        {
            mEmptyView = new ImageView(getActivity());
            mEmptyView.setScaleType(ImageView.ScaleType.CENTER);
            mEmptyView.setImageResource(R.drawable.ic_course_norecord);
        }
        return mEmptyView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels a pending course list request by its tag.
        api.cancelAll("getCourseList");
    }

    /**
     * Null responses are ignored; the adapter is attached on the first non-null result.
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
     * With force false and a cached list, no request is made and the parent's filters are not
     * re-read.
     */
    private void showList(boolean force)
    {
        if (mTasks == null || force)
        {
            mType = courseFragment.getType();
            // A null sort from the parent keeps the last sort used.
            if(courseFragment.getSortType() != null){
                mSort = courseFragment.getSortType();
            }
            api.getCourseList(mType,mSort,
                    new Response.Listener<List<Task>>()
                    {
                        @Override
                        public void onResponse(List<Task> response)
                        {
                            // Cached so a later retry can redisplay it without a request.
                            deliverResult(mTasks = response);
                        }
                    }).setErrorListner(new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    setRefreshing(false);
                }
            });
        } else
        {
            deliverResult(mTasks);
        }
    }
}
