/*
 * Lists the user's tasks for one status, passed in through fragment arguments, in a
 * pull-to-refresh recycler list. showList either fetches tasks for that status from the api or
 * reuses the cached mTasks. onRefreshComplete then attaches the adapter if none is set, hands it
 * the data, ends the refresh spinner and, for DOING only, starts a repeating timer. The timer
 * thread sends message 0 to a Handler, which calls updateLiveTime on the adapter. onDestroyView
 * stops the timer and cancels requests tagged with the status.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.MindListAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MineListFragment extends RecyclerFragment<Task> implements SwipeRefreshLayout.OnRefreshListener, NetworkRetryListener {
    private Task.Status mStatus;
    private MindListAdapter mAdapter;
    private List<Task> mTasks;
    private Timer mTimer;
    /**
     * The timer runs on its own thread, so adapter updates are routed through this Handler instead
     * of being made from the timer task.
     */
    private Handler mhHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0)
                mAdapter.updateLiveTime();
            return true;
        }
    });


    public MineListFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the status with the same key MineFragment's buildExtra writes.
        mStatus = (Task.Status)getArguments().getSerializable(Task.Status.class.getSimpleName());
        setEmptyView(getEmptyView());
        setOnRefreshListener(this);
        setRetryNetworkingListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here because mStatus is set in onViewCreated, which runs before
        // onActivityCreated.
        mAdapter = new MindListAdapter(getActivity(), mStatus);
    }

    private View getEmptyView() {
        ImageView mEmptyView = new ImageView(getActivity());
        mEmptyView.setScaleType(ImageView.ScaleType.CENTER);
        mEmptyView.setImageResource(R.drawable.ic_mine_norecord);
        return mEmptyView;
    }

    private void startTimerIfDoing() {
        if (mStatus == Task.Status.DOING) {
            // Cancelling any earlier timer first keeps repeated refreshes from stacking several
            // timers.
            stopTimer();
            mTimer = new Timer();
            // The first tick comes after 60000 ms, then every 60000 ms.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mhHandle.sendEmptyMessage(0);
                }
            }, TimeUnit.MINUTES.toMillis(1), TimeUnit.MINUTES.toMillis(1));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start forces a network reload rather than reusing the cached list.
        showList(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
        api.cancelAll(mStatus);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void releaseResource() {
        // Dropping the cache makes the next showList(false) fetch again.
        if (mTasks != null) {
            mTasks = null;
        }
    }

    @Override
    public void onRetry() {
        // Retry passes false, so a cached list is shown without a request and a request is made
        // only when nothing is cached.
        showList(false);
    }

    @Override
    public void onRefresh() {
        showList(true);
    }

    private void onRefreshComplete(List<Task> result) {
        // The adapter is attached only once, on the first completed load.
        if (getAdapter() == null) {
            setListAdapter(mAdapter);
        }

        mAdapter.setData(result);

        if (isRefreshing()) {
            setRefreshing(false);
        }
        startTimerIfDoing();
    }

    private void showList(boolean forceLoad) {
        if (mTasks == null || forceLoad) {
            api.getMineTasks(mStatus, new Response.Listener<List<Task>>() {
                @Override
                public void onResponse(List<Task> response) {
                    // The assignment caches the response before it is displayed.
                    onRefreshComplete(mTasks = response);
                }
            }).setErrorListner(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the spinner stops; the cached list and the adapter keep
                    // their previous contents.
                    setRefreshing(false);
                }
            });
        } else {
            onRefreshComplete(mTasks);
        }
    }
}
