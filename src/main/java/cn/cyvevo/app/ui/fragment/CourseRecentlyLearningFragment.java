/*
 * Shows a list of watch-log entries (avatar, user name, detail text) for the task passed in the
 * launch intent of a `MainActivity` host. `onAttach` reads the `Task` from that intent and closes
 * the activity if it is missing. `onViewCreated` creates the adapter. Each `onResume` calls
 * `showList(true)`, which requests the list through `api.getWatchLogList`. The response's `list`
 * and `maxlen` then go through `deliverResult`, which attaches the adapter on the first data and
 * replaces its contents. Because `onResume` always forces the load, a fresh request is made every
 * time the screen resumes.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.VideoWatchLog;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.view.AvatarView;
import cn.cyvevo.app.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class CourseRecentlyLearningFragment extends RecyclerFragment<User> {

    /**
     * Created in `onViewCreated`, but attached to the list only when `deliverResult` first
     * receives data.
     */
    private CourseRecentlyLearningAdapter mAdapter;

    /**
     * The last list received from the server. It is the one `showList` redelivers when called
     * without `forceLoad`.
     */
    private List<VideoWatchLog> mResult;
    /**
     * Total count reported with the last response. It is passed to the adapter with the data and
     * compared with the loaded count in the footer.
     */
    private int mMaxlen;
    /**
     * Task whose watch log is listed. If it is still null after `onAttach`, the host activity is
     * finished.
     */
    private Task mTask;

    /**
     * Inflates `course_watchlog_list_item` with no parent, so the row gets no layout params from
     * the inflation. It keeps references to the title, avatar and detail views for binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public AvatarView icon;
        public TextView detailView;

        public ViewHolder(ViewGroup viewGroup) {
            super(View.inflate(viewGroup.getContext(), R.layout.course_watchlog_list_item, null));
            nameView = (TextView) itemView.findViewById(android.R.id.title);
            icon = (AvatarView) itemView.findViewById(android.R.id.icon);
            detailView = (TextView) itemView.findViewById(R.id.detailView);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws `ClassCastException` if the fragment is attached to any activity other
        // than `MainActivity`.
        MainActivity featuredCourseActivity = (MainActivity) context;
        if (featuredCourseActivity != null) {
            mTask = featuredCourseActivity.getIntent().getParcelableExtra(Task.TAG);
        }
        // With no task there is nothing to request, so the user gets a short error toast and the
        // host activity is closed.
        if (mTask == null) {
            AppUtils.shortToast(getApp(), R.string.error_read_data);
            getActivity().finish();
        }
    }

    @Override
    public void releaseResource() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before any response arrives, because `deliverResult` calls
        // `mAdapter.setData`.
        mAdapter = new CourseRecentlyLearningAdapter(getActivity());
        setSwipeRefreshEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending api requests under the tag `getCourseWatchList` once the view is gone.
        api.cancelAll("getCourseWatchList");
    }

    /**
     * A null list is ignored, which leaves the shown data and the refreshing state as they were.
     * `setListAdapter` runs only the first time, and later calls just swap the data.
     */
    private void deliverResult(List<VideoWatchLog> result) {
        if (result != null) {
            if (getAdapter() == null) {
                setListAdapter(mAdapter);
            }
            mAdapter.setData(result, mMaxlen);
            if (isRefreshing())
                setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a fresh request on every resume, so returning to the screen always reloads the
        // watch log.
        showList(true);
    }

    /**
     * Without `forceLoad`, a cached `mResult` is redelivered with no network call. On a request
     * error only the refresh indicator is cleared, and the old list stays on screen.
     */
    private void showList(boolean forceLoad) {
        if (mResult == null || forceLoad) {
            api.getWatchLogList(mTask, new Response.Listener<Api.CourseVideoWatchLogContainer>() {
                @Override
                public void onResponse(Api.CourseVideoWatchLogContainer response) {
                    // Stored before `deliverResult` runs, because `deliverResult` passes `mMaxlen`
                    // to `setData`.
                    mMaxlen = response.maxlen;
                    deliverResult(mResult = response.list);
                }
            }).setErrorListner(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setRefreshing(false);
                }
            });
        } else {
            deliverResult(mResult);
        }

    }

    /**
     * Has no header (`createHeaderViewHolder` returns null) and always shows a footer.
     */
    private class CourseRecentlyLearningAdapter extends BaseTaskAdapter<VideoWatchLog> {

        public CourseRecentlyLearningAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindItemView(VideoWatchLog watchLog, RecyclerView.ViewHolder h, int position) {
            CourseRecentlyLearningFragment.ViewHolder holder = (CourseRecentlyLearningFragment.ViewHolder) h;
            holder.icon.setHeaderUrl(UrlBuilder.getHeadingUrl(watchLog.user_id));
            holder.nameView.setText(watchLog.username);
            holder.detailView.setText(watchLog.getDetail(getContext()));
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {

        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder h) {
            FooterViewHolder holder = (FooterViewHolder)h;
            holder.footerView.setTextAppearance(getContext(), R.style.LHBTextView_Medium_Gray);
            holder.footerView.setBackgroundResource(R.color.light_gray_55);
            // With fewer items loaded than `maxlen`, the footer shows the no-more text. Otherwise
            // it shows the count text: for example, 20 of 50 gives the no-more text, while 50 of
            // 50 gives `recycler_footer_text` with 50.
            holder.footerView.setText((getRealItemCount() < getMaxLen()) ?
                    mContext.getString(R.string.recycler_footer_no_more_text) :
                    mContext.getString(R.string.recycler_footer_text, getRealItemCount()));
        }

        @Override
        public boolean hasFooterView() {
            return true;
        }
    }
}
