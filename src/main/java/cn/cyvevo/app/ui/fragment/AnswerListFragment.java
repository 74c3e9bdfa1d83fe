/*
 * Shows a refreshable list of answer-kind tasks for one order type, which it reads from the
 * fragment arguments, and switches the parent AnswerFragment's ads as the list scrolls. showList
 * either reuses the cached mTasks or calls api.getTaskList. The response stores mMaxlen and mTasks
 * before deliverResult attaches the adapter (lazily, on first data) and hands it the list.
 * onAttach must run before any load because it sets mOrderType, and onActivityCreated creates the
 * adapter that deliverResult uses. The nested adapter picks a competition layout or a regular task
 * layout from each task's second-level category.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class AnswerListFragment extends RecyclerFragment<Task> implements
	SwipeRefreshLayout.OnRefreshListener,
	NetworkRetryListener,
	RecyclerFragment.OnScrollLocationListner {

    /**
     * View type reported for tasks whose categorylevel2_id equals the answer-competition value;
     * createItemViewHolder maps it to CompetitionViewHolder.
     */
    private static final int TYPE_COMPETITION = 1000;

    /**
     * Cast from the parent fragment in onAttach; the scroll callbacks check it for null before
     * toggling ads.
     */
    private AnswerFragment answerFragment;

    /**
     * Used both as the request filter and as the tag passed to cancelAll in onDestroyView.
     */
    private Task.OrderType mOrderType;

    private AnswerListAdapter mAdapter;

    /**
     * Last list received from the server; onRetry redraws it instead of requesting again, and
     * releaseResource clears it.
     */
    private List<Task> mTasks;

    private int mMaxlen;

    @Override
    public void onAttach(Context context) {
	super.onAttach(context);

	answerFragment = (AnswerFragment) getParentFragment();
	// Requires arguments holding the order type under the simple class name of Task.OrderType as
	// key; without arguments getArguments() returns null and this line throws.
	mOrderType = (Task.OrderType) getArguments().getSerializable(Task.OrderType.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// The adapter is created here but only set on the list when the first result reaches
	// deliverResult.
	mAdapter = new AnswerListAdapter(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	setOnRefreshListener(this);
	setRetryNetworkingListener(this);
	setScrollManagerLocation(this);
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();

	// Drops pending requests tagged with this order type, so no response is delivered to a
	// destroyed view.
	api.cancelAll(mOrderType);
    }

    @Override
    public void onStart() {
	super.onStart();

	// Passing true makes every start fetch from the server, even when mTasks already holds a list.
	showList(true);
    }

    /**
     * A null result changes nothing, not even the refresh indicator.
     */
    private void deliverResult(List<Task> result) {
	if (result != null) {
	    if (getAdapter() == null) {
		setListAdapter(mAdapter);
	    }
	    // mMaxlen comes from this response, because onResponse assigns it before delivering.
	    mAdapter.setData(result, mMaxlen);

	    if (isRefreshing()) {
		setRefreshing(false);
	    }
	}
    }

    @Override
    public void onRetry() {
	// Passing false redraws the cached list if one exists, and requests only when mTasks is null.
	showList(false);
    }

    @Override
    public void onRefresh() {

	showList(true);
    }

    /**
     * Example: onStart calls with true and always requests; after a successful load, onRetry calls
     * with false and just redelivers mTasks without touching the network.
     */
    private void showList(boolean forceLoad) {
	if (mTasks != null && !forceLoad) {
	    deliverResult(mTasks);
	    return;
	}

	api.getTaskList(Task.TaskKind.ANSWER, mOrderType, new Response.Listener<Api.ListContainer>() {

	    @Override
	    public void onResponse(final Api.ListContainer response) {
		mMaxlen = response.maxlen;
		// The assignment inside the argument caches the list and delivers it in one step, after
		// mMaxlen has been updated.
		deliverResult(mTasks = response.tasks);
	    }
	}).setErrorListner(new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(VolleyError error) {
		// On failure only the spinner stops; mTasks and the items shown stay as they were.
		setRefreshing(false);
	    }
	});

    }

    @Override
    public void onLoadMore() {

    }

    public static class AnswerListAdapter extends BaseTaskAdapter<Task> {

	public AnswerListAdapter(FragmentActivity context) {
	    super(context);
	}

	@Override
	public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {

	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
	    return null;
	}

	NoDoubleClickListener mExtendedOnClickListener;

	public void setExtendedOnClickListener(NoDoubleClickListener onclick) {
	    mExtendedOnClickListener = onclick;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

	    // Every other view type, including the base adapter's, gets the regular task holder.
	    if (viewType == TYPE_COMPETITION) { return new CompetitionViewHolder(parent); }

	    return new TaskViewHolder(parent);
	}

	@Override
	public int getItemViewType(int position) {
	    // Positions at or past the real item count, such as extra rows the base adapter adds, skip
	    // the task lookup; with 5 tasks, position 5 falls through to the base type.
	    int count = getRealItemCount();
	    if (count > 0 && position < count) {
		if (Task.Type.ANSWER_COMPETITION.value == getRealItem(position).categorylevel2_id) { return TYPE_COMPETITION; }
	    }
	    return super.getItemViewType(position);
	}

	/**
	 * Overload that classifies a task directly; a non-competition task yields Integer.MIN_VALUE,
	 * which createItemViewHolder turns into a TaskViewHolder.
	 */
	private int getItemViewType(Task item) {
	    if (Task.Type.ANSWER_COMPETITION.value == item.categorylevel2_id) { return TYPE_COMPETITION; }
	    return Integer.MIN_VALUE;
	}

	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, Task item) {
	    return createItemViewHolder(parent, getItemViewType(item));
	}

	@Override
	public void onBindItemView(final Task item, RecyclerView.ViewHolder h, int pos) {

	    // Dispatch is by holder class, so the binding always matches the layout that was inflated.
	    if (h instanceof CompetitionViewHolder) {
		onBindCompetitionItemView(h, item);
	    } else {
		onBindItemView(h, item);
	    }
	}

	private void onBindCompetitionItemView(RecyclerView.ViewHolder h, final Task item) {
	    CompetitionViewHolder holder = (CompetitionViewHolder) h;
	    holder.icon.setDefaultImageResId(R.drawable.bg_default_250);
	    holder.icon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());

	    holder.titleView.setText(item.getName());
	    holder.typeView.setText(item.getTypeName(getContext()));
	    holder.dateView.setText(item.getStartTime());
	    holder.awardView.setText(item.tiptype_icon_text);
	    holder.tipicon.setImageUrl(item.getTipTypeIconUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
	    holder.attentView.setText(mApp.getString(R.string.task_attend2, item.getParticipants()));
	    holder.lookOnView.setText(mApp.getString(R.string.look_count2, String.valueOf(item.look_count)));

	    holder.itemView.setOnClickListener(new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
		    // Opens the competition screen first, then informs the optional extra listener set
		    // through setExtendedOnClickListener.
		    IntentBuilder.from(getContext()).goAnswerCompetition(item.name, item.task_id, item.categorylevel2_id, item.categorylevel1_id);
		    if (mExtendedOnClickListener != null) {
			mExtendedOnClickListener.onNoDoubleClick(v);
		    }
		}
	    });
	}

	private void onBindItemView(RecyclerView.ViewHolder h, final Task item) {

	    // One listener serves both buttons and the whole row and tells them apart by view id;
	    // TaskViewHolder gives the row the button2 id, so tapping the row opens learning like the
	    // learning button.
	    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {

		@Override
		public void onNoDoubleClick(View v) {
		    switch (v.getId()) {
		    case android.R.id.button1:
			ActionRouter.from(getContext()).doTask(item);
			break;
		    case android.R.id.button2:
			IntentBuilder.from(getContext()).getLearningIntent(item, true).startActivity();
			break;

		    default:
			break;
		    }
		    if (mExtendedOnClickListener != null) {
			mExtendedOnClickListener.onNoDoubleClick(v);
		    }
		}
	    };

	    TaskViewHolder holder = (TaskViewHolder) h;

	    holder.mIcon.setDefaultImageResId(R.drawable.ic_default);
	    holder.mIcon.setImageUrl(item.getThumbUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
	    // The status is compared by enum ordinal: tasks with nothing remaining show the
	    // participant count, others show the remaining-task count.
	    holder.mTvRemainTask.setText(item.status == Task.Status.REMAIN_NOTHING.ordinal() ? mApp.getString(R.string.task_attend2, item.getParticipants()) : mApp.getString(R.string.task_remain_task, item.getRemainTask()));
	    holder.titleView.setText(item.getName());
	    holder.mTvType.setText(item.getTypeName(mApp));
	    holder.mTvPrice.setText(item.getAwardWithTipTypeName(mApp));
	    holder.learningActionView.setTag(item);
	    holder.doActionView.setText(item.getStatusName(mApp));
	    // The action button text and enabled state both come from the task, so a finished task can
	    // show its status while refusing taps.
	    holder.doActionView.setEnabled(item.isActionEnabled());
	    holder.doActionView.setTag(item);

	    holder.learningActionView.setOnClickListener(mNoDoubleClickListener);
	    holder.doActionView.setOnClickListener(mNoDoubleClickListener);
	    holder.itemView.setOnClickListener(mNoDoubleClickListener);
	}

	public static class CompetitionViewHolder extends RecyclerView.ViewHolder {

	    public NetworkImageView icon;
	    public NetworkImageView tipicon;
	    public TextView         titleView;
	    public TextView         typeView;
	    public TextView         dateView;
	    public TextView         awardView;
	    public TextView         attentView;
	    public TextView         lookOnView;

	    public CompetitionViewHolder(ViewGroup parent) {
		super(View.inflate(parent.getContext(), R.layout.fragment_answer_competition_item, null));
		icon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
		tipicon = (NetworkImageView) itemView.findViewById(android.R.id.icon1);
		titleView = (TextView) itemView.findViewById(android.R.id.title);
		typeView = (TextView) itemView.findViewById(android.R.id.text1);
		dateView = (TextView) itemView.findViewById(android.R.id.text2);
		awardView = (TextView) itemView.findViewById(R.id.awardView);
		attentView = (TextView) itemView.findViewById(R.id.attendView);
		lookOnView = (TextView) itemView.findViewById(R.id.lookOnView);

	    }
	}

	public static class TaskViewHolder extends RecyclerView.ViewHolder {

	    public TextView        mTvRemainTask;
	    public NetworkImageView mIcon;
	    public TextView        titleView;
	    public TextView        mTvType;
	    public TextView        mTvPrice;
	    public LHBButton        learningActionView;
	    public LHBButton        doActionView;

	    public TaskViewHolder(ViewGroup parent) {
		super(View.inflate(parent.getContext(), R.layout.answer_list_item, null));
		mTvRemainTask = (TextView) itemView.findViewById(R.id.tv_remain_task);
		mIcon = (NetworkImageView) itemView.findViewById(android.R.id.icon);
		titleView = (TextView) itemView.findViewById(android.R.id.title);
		mTvType = (TextView) itemView.findViewById(R.id.tv_type);
		mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
		learningActionView = (LHBButton) itemView.findViewById(android.R.id.button2);
		doActionView = (LHBButton) itemView.findViewById(android.R.id.button1);

		// a click on the whole item acts like the learning button
		itemView.setId(android.R.id.button2);
	    }
	}

    }

    @Override
    public void onTop() {
	// Reaching the top of the list brings the parent's ads back.
	if (answerFragment != null) {
	    answerFragment.showAds(true);
	}
    }

    @Override
    public void onScrollUp() {
	// Ads are hidden only once the first visible position is 3 or more; scrolling up while
	// position 1 is first leaves them shown.
	if (findFirstVisibleItemPosition() >= 3 && answerFragment != null) {
	    answerFragment.showAds(false);

	}
    }

    @Override
    public void onBottom() {

    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void releaseResource() {
	// Clearing the cache makes the next onRetry go to the network instead of redrawing old data.
	if (mTasks != null) {
	    mTasks = null;
	}

    }

}
