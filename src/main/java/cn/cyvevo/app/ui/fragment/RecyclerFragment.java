/*
 * Builds a list screen in code: a swipe-to-refresh wrapper around a frame that stacks a progress
 * panel, a list panel (an EmptyRecyclerView plus an empty-text view) and a network-error panel
 * with a retry button. ensureList() looks up these panels by id on first use and caches them, and
 * the show/hide methods switch their visibility from there. A connectivity broadcast receiver,
 * registered in onViewCreated and unregistered in onDestroyView, records whether the network is
 * down and shows the error panel. Scroll events are turned into top, bottom, direction and
 * load-more callbacks for an optional listener. Subclasses supply data through setListAdapter and
 * must implement releaseResource, which runs on detach.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.view.DividerItemDecoration;
import cn.cyvevo.app.ui.view.EmptyRecyclerView;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.MyLog;

public abstract class RecyclerFragment<T> extends BaseFragment {

    static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
    protected static final int ITEM_PASS_HIDE_ADS = 3;
    /**
     * Shared by every fragment instance and reused for each full-size child added to the frames
     * below.
     */
    private static FrameLayout.LayoutParams FRAMELAYOUT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final Handler mHandler = new Handler();
    /**
     * Posted by ensureList so that focus is offered to the list after the current layout pass;
     * onDestroyView removes it before mList is cleared, so it cannot run against a null list.
     */
    private final Runnable mRequestFocus = new Runnable() {
        @Override
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };
    private NetworkRetryListener mRetryNetworkingListner;
    private EmptyRecyclerView<T> mList;
    private View mProgressContainer;
    private FrameLayout mListContainer;
    private View mNetExContainer;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private LHBButton mNetRetry;
    private TextView mStandardEmptyView;
    private View mEmptyView;
    private CharSequence mEmptyText;
    /**
     * True while the list panel is visible and the progress panel is hidden; setListShown returns
     * early when asked for the state it already has.
     */
    private boolean mListShown;
    private boolean mNoNetShown;
    private LinearLayoutManager mLm;
    /**
     * When true, the network-error panel is never shown, and setListShown keeps working while
     * offline.
     */
    private boolean mDisabledNetworkException;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerFragment.ConnectivityReceiver mConnectivityReceiver;
    /**
     * Written by the connectivity receiver from the broadcast's no-connectivity extra, and read by
     * setListShown and by the retry button.
     */
    private boolean no_connectivity;
    /**
     * Kept as a field because ensureList searches this frame, not getView() (which returns the
     * swipe layout), for the panel ids.
     */
    private FrameLayout root;
    private OnScrollLocationListner mScrollLocationListner;
    private RecyclerView.ItemDecoration mItemDecoration;

    public void setScrollManagerLocation(OnScrollLocationListner listner) {
        mScrollLocationListner = listner;
    }

    /**
     * Creates the whole view tree in code; the ids set here (internal_empty_id, android.R.id.list,
     * the three container ids, android.R.id.icon and button1) are the ones ensureList and
     * setNoConnectivityShown look up later, so they must stay in step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();

        root = new FrameLayout(context);
        root.setLayoutParams(FRAMELAYOUT_PARAMS);

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading));

        TextView tv = new TextView(context);
        tv.setId(R.id.internal_empty_id);
        tv.setGravity(Gravity.CENTER);
        tv.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);

        EmptyRecyclerView<T> lv = new EmptyRecyclerView<T>(context);
        lv.setHasFixedSize(true);
        lv.setItemAnimator(new DefaultItemAnimator());
        mLm = new LinearLayoutManager(context);
        lv.setId(android.R.id.list);
        lv.setLayoutManager(mLm);
        lv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Direction flags are kept from the last onScrolled call and reported when the scroll
        // state changes; the top, bottom and load-more callbacks fire only once scrolling reaches
        // the idle state.
        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isScrollingUp;
            private boolean isSlidingToLast;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mScrollLocationListner != null) {
                    if (isScrollingUp) {
                        mScrollLocationListner.onScrollUp();
                    } else {
                        mScrollLocationListner.onScrollDown();
                    }
                    // Top takes priority: with a list short enough that item 0 is fully visible,
                    // only onTop fires even if the last item is also fully visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isTop(mLm)) {
                            mScrollLocationListner.onTop();
                        } else if (isBottom()) {
                            mScrollLocationListner.onBottom();
                            // Load-more needs both the bottom position and a last movement with
                            // positive dx or dy, so reaching the bottom after a negative scroll
                            // does not request more.
                            if (isSlidingToLast) {
                                mScrollLocationListner.onLoadMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both flags reflect only the most recent onScrolled delta; for example dy = 12
                // sets both to true, and dy = -5 with dx = 0 clears both.
                this.isScrollingUp = dy > 0;
                this.isSlidingToLast = dx > 0 || dy > 0;
            }
        });
        // Goes through the two-argument overload because getListView() would call ensureList,
        // which needs getView() and fails before onCreateView has returned.
        setItemDecoration(lv, new DividerItemDecoration(context));

        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.ic_network_exception);
        img.setId(android.R.id.icon);

        LHBButton retry = new LHBButton(context);
        retry.setBackgroundResource(R.drawable.bg_corner_gray);
        retry.setText(R.string.retry);
        retry.setId(android.R.id.button1);

        // The error panel starts GONE and has a white background, so when shown on top of the
        // other panels it hides them completely.
        RelativeLayout nframe = new RelativeLayout(context);
        nframe.setId(R.id.internal_network_exception_container_id);
        nframe.setVisibility(View.GONE);
        nframe.setGravity(Gravity.CENTER);
        nframe.setBackgroundColor(getResources().getColor(android.R.color.white));

        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        nframe.addView(img, paramsImage);

        RelativeLayout.LayoutParams paramButton = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramButton.addRule(RelativeLayout.BELOW, android.R.id.icon);
        paramButton.topMargin = getResources().getDimensionPixelSize(R.dimen.et_padding);
        nframe.addView(retry, paramButton);

        // The progress panel also starts GONE; ensureList decides whether it appears, based on
        // whether an adapter was already supplied.
        LinearLayout pframe = new LinearLayout(context);
        pframe.setId(R.id.internal_progress_container_id);
        pframe.setOrientation(LinearLayout.VERTICAL);
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);
        pframe.addView(progress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout lframe = new FrameLayout(context);
        lframe.setId(R.id.internal_list_container_id);
        lframe.addView(tv, FRAMELAYOUT_PARAMS);
        lframe.addView(lv, FRAMELAYOUT_PARAMS);

        // Children added later are drawn on top, so the order is progress, then list, then network
        // error, the last covering the others when visible.
        root.addView(pframe, FRAMELAYOUT_PARAMS);
        root.addView(lframe, FRAMELAYOUT_PARAMS);
        root.addView(nframe, FRAMELAYOUT_PARAMS);

        // Swipe To Refresh
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(context);
        // The swipe layout, not root, is the fragment's view, so getView() returns it; this is why
        // ensureList reads panels from root.
        mSwipeRefreshLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Must run after mSwipeRefreshLayout is assigned, since setColorScheme forwards to it.
        setColorScheme(R.color.orange, R.color.dark_orange, R.color.dark_orange, R.color.dark_orange);

        return mSwipeRefreshLayout;
    }

    /**
     * Compares the last fully visible position with the last adapter index; with no adapter or
     * zero items the target is -1, which matches RecyclerView.NO_POSITION when nothing is visible,
     * so an empty list counts as bottom.
     */
    public boolean isBottom() {
        int i = getAdapter() == null ? 0 : getAdapter().getItemCount();
        int vt = mLm.findLastCompletelyVisibleItemPosition();
        return vt == (i - 1);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        setItemDecoration(getListView(), itemDecoration);
    }

    /**
     * Keeps at most one decoration from this class on the list: the one added earlier is removed
     * before the new one is added and remembered.
     */
    public void setItemDecoration(EmptyRecyclerView<T> lv, RecyclerView.ItemDecoration itemDecoration) {
        if (mItemDecoration != null) {
            lv.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = itemDecoration;
        lv.addItemDecoration(itemDecoration);
    }

    public int findFirstVisibleItemPosition() {
        return mLm.findFirstVisibleItemPosition();
    }

    public int findLastCompletelyVisibleItemPosition() {
        return mLm.findLastCompletelyVisibleItemPosition();
    }

    /**
     * True only when the first item is fully visible, so a partly scrolled first row does not
     * count as top.
     */
    private boolean isTop(LinearLayoutManager lm) {
        return lm.findFirstCompletelyVisibleItemPosition() == 0;
    }

    /**
     * 在没有网络的情况下是否显示网络异常
     *
     * @param disabled
     */
    public void setNetworkExceptionDisabled(boolean disabled) {
        mDisabledNetworkException = disabled;
    }

    /**
     * Detach from list view.
     */
    @Override
    public void onDestroyView() {
        // Clears the cached views so the next onViewCreated makes ensureList look them up again in
        // the new view tree; mAdapter is kept and is reattached then.
        mHandler.removeCallbacks(mRequestFocus);
        mList = null;
        mListShown = false;
        mNoNetShown = false;
        mNetExContainer = null;
        mListContainer = null;
        mProgressContainer = null;
        mEmptyView = null;
        mStandardEmptyView = null;
        if (mConnectivityReceiver != null) {
            mConnectivityReceiver.unRegister();
            mConnectivityReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * ensureList must run first, since setEmptyText needs mList and mStandardEmptyView; the
     * receiver is created once and registered again after each view recreation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
        setEmptyText(getString(R.string.no_records));
        if (mConnectivityReceiver == null) {
            mConnectivityReceiver = new ConnectivityReceiver(getActivity());
        }
        mConnectivityReceiver.register();
    }

    /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Records whether an adapter was set before, so the list panel is shown automatically only
        // the first time an adapter arrives while it is hidden; if the view doesn't exist yet, the
        // adapter is stored and attached later by ensureList.
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true);
            }
        }
    }

    /**
     * Get the fragment's EmptyRecyclerView widget.
     */
    public EmptyRecyclerView<T> getListView() {
        ensureList();
        return mList;
    }

    /**
     * Get the adapter associated with the list view.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * Update the text displayed when the data is empty
     *
     * @param text
     */
    public void setEmptyText(CharSequence text) {
        // Only the first non-null text installs the standard empty view on the list; later calls
        // just change its text.
        ensureList();
        if (mStandardEmptyView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        mStandardEmptyView.setText(text);
        if (mEmptyText == null) {
            mList.setEmptyView(mStandardEmptyView);
        }
        mEmptyText = text;
    }

    /**
     * Control whether the list is being displayed. You can make it not
     * displayed if you are waiting for the initial data to show in it. During
     * this time an indeterminant progress indicator will be shown instead.
     * <p/>
     * <p>
     * The default behavior is to start with the list not being shown, only
     * showing it once an adapter is given with
     * {@link #setListAdapter(android.support.v7.widget.RecyclerView.Adapter)}.
     * </p>
     *
     * @param shown   False the list view is hidden and the progress indicator
     */
    public void setListShown(boolean shown) {
        // The list-panel state is not changed while offline unless network errors are disabled, so
        // a call made while offline is dropped, not deferred.
        ensureList();
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // 无网络且未禁用网络异常提示时，不切换列表显示状态
        if (no_connectivity && !mDisabledNetworkException) {
            MyLog.d(this, "setListShown no_connectivity：" + no_connectivity + " mDisabledNetworkException：" + mDisabledNetworkException);
            return;
        }
        // 显示状态未变化时不处理
        if (mListShown == shown) {
            MyLog.d(this, "setListShown mListShown == shown：" + shown);
            return;
        }
        mListShown = shown;
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * setEmptyText(null) clears mEmptyText so a later ensureList won't reinstall the standard
     * view; the custom view is removed and added again so it ends up in the list container only
     * once, on top of the list.
     */
    public void setEmptyView(View view) {
        setEmptyText(null);
        mEmptyView = view;
        if (mEmptyView != null) {
            mListContainer.removeView(mEmptyView);
            mListContainer.addView(mEmptyView, FRAMELAYOUT_PARAMS);
            mList.setEmptyView(mEmptyView);
        }
    }

    /**
     * Runs once per view tree: it resolves the panels, attaches the stored adapter or starts with
     * the progress panel, and posts a focus request.
     */
    private void ensureList() {
        if (mList != null) {
            return;
        }
        View contentView = getView();
        if (contentView == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // In this branch no panels are resolved, so methods that need the progress or error panel
        // throw IllegalStateException.
        if (contentView instanceof EmptyRecyclerView) {
            mList = (EmptyRecyclerView<T>) contentView;
        } else {
            // If the built-in empty text view is missing, a view with android.R.id.empty is used
            // as the empty view instead; otherwise the built-in view starts hidden.
            mStandardEmptyView = (TextView) root.findViewById(R.id.internal_empty_id);
            if (mStandardEmptyView == null) {
                mEmptyView = root.findViewById(android.R.id.empty);
            } else {
                mStandardEmptyView.setVisibility(View.GONE);
            }
            mProgressContainer = root.findViewById(R.id.internal_progress_container_id);
            mListContainer = (FrameLayout) root.findViewById(R.id.internal_list_container_id);
            mNetExContainer = root.findViewById(R.id.internal_network_exception_container_id);
            View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof EmptyRecyclerView)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a EmptyRecyclerView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a EmptyRecyclerView class");
            }
            mList = (EmptyRecyclerView<T>) rawListView;
            if (mEmptyView != null) {
                mList.setEmptyView(mEmptyView);
            } else if (mEmptyText != null) {
                mStandardEmptyView.setText(mEmptyText);
                mList.setEmptyView(mStandardEmptyView);
            }
        }
        // Set to true before the adapter branch so that setListShown(false) below actually
        // switches to the progress panel instead of returning early.
        mListShown = true;
        // The stored adapter is cleared first so setListAdapter sees no previous adapter; because
        // mListShown is already true, this only reattaches it without changing panel visibility.
        if (mAdapter != null) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = mAdapter;
            mAdapter = null;
            setListAdapter(adapter);
        } else {
            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            if (mProgressContainer != null) {
                setListShown(false);
            }
        }
        mHandler.post(mRequestFocus);
    }

    /**
     * Does nothing while network errors are disabled; the click listener is attached each time the
     * panel goes from hidden to shown.
     */
    private void setNoConnectivityShown(boolean shown) {
        if (!mDisabledNetworkException) {
            ensureList();
            if (mNetExContainer == null) {
                throw new IllegalStateException("Can't be used with a custom content view");
            }
            if (mNoNetShown != shown) {
                mNoNetShown = shown;
                mNetExContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (shown) {
                    mNetRetry = (LHBButton) mNetExContainer.findViewById(android.R.id.button1);
                    mNetRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry shows a toast while still offline and calls the retry listener
                            // only once connectivity is back.
                            if (no_connectivity) {
                                AppUtils.shortToast(getActivity(), R.string.network_exception);
                            } else {
                                if (mRetryNetworkingListner != null) {
                                    mRetryNetworkingListner.onRetry();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    public void setRetryNetworkingListener(NetworkRetryListener networkRetryListener) {
        mRetryNetworkingListner = networkRetryListener;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * These swipe-layout helpers assume onCreateView has run, since mSwipeRefreshLayout is created
     * there.
     */
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        mSwipeRefreshLayout.setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * Whether the list can scroll up; before API 14 the first child's position is checked.
     */
    private static boolean canListViewScrollUp(RecyclerView listView) {
        // From API 14 it asks the view whether it can scroll up (direction -1); below that the
        // list counts as scrollable when its first child starts above the top padding.
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            return listView.getChildCount() > 0
                    && listView.getChildAt(0).getTop() < listView.getPaddingTop();
        }
    }

    /**
     * releaseResource runs after the superclass detach, once per detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        releaseResource();
    }

    public abstract void releaseResource();

    /**
     * Receives the scroll callbacks from the listener installed in onCreateView; set through
     * setScrollManagerLocation.
     */
    public interface OnScrollLocationListner {
        void onTop();

        void onBottom();

        void onScrollUp();

        void onScrollDown();

        void onLoadMore();
    }

    /**
     * Swipe-to-refresh starts only when the list is at its top; a missing or invisible list, such
     * as while the progress or error panel is up, always lets the pull start.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * 判断列表是否可以下拉
         */
        @Override
        public boolean canChildScrollUp() {
            if (mList == null || mList.getVisibility() != View.VISIBLE) {
                return false;
            }
            return canListViewScrollUp(mList);
        }
    }

    /**
     * Registered on the application context so it doesn't hold the activity; register and
     * unRegister must be paired, which onViewCreated and onDestroyView do.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private Context mContext;
        private IntentFilter mFilter;

        public ConnectivityReceiver(Context context) {
            mContext = context.getApplicationContext();
            mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        public void register() {
            mContext.registerReceiver(this, mFilter);
        }

        public void unRegister() {
            mContext.unregisterReceiver(this);
        }

        /**
         * A missing extra reads as false, so a broadcast without it is treated as connected and
         * hides the error panel.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            no_connectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            setNoConnectivityShown(no_connectivity);
        }
    }
}
