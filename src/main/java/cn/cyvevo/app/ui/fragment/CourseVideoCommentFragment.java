/*
 * Lists comments on a course (avatar, name, text, relative time, star rating) for the task carried
 * in a `CourseDetailActivity` host's intent. A header row starts the commenting flow. The list is
 * requested once, when the view is created, through `api.getCommentList`, and the response goes
 * through `deliverResult` into the adapter. Tapping the header checks `activity.isJoined()`. If
 * the user has not joined, an alert offers to join through `api.joinCourse`. If they have, a
 * rating dialog collects a comment that is sent with `api.submitCourseComment`, and the list is
 * reloaded on success. `showList` is public, so other code can also force a reload.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.VideoComment;
import cn.cyvevo.app.ui.activity.CourseDetailActivity;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.adapter.NoDoubleClickListener;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBRatingDialog;
import cn.cyvevo.app.ui.view.AvatarView;
import cn.cyvevo.app.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class CourseVideoCommentFragment extends RecyclerFragment<User> {

    /**
     * Built in `onViewCreated` and attached to the list by `deliverResult` on the first non-null
     * data.
     */
    private CourseVideoCommentAdapter mAdapter;

    /**
     * The last comment list received. It is reused by `showList(false)` instead of making a
     * request.
     */
    private List<VideoComment> mResult;
    /**
     * Total comment count from the last response. It is handed to the adapter alongside the list.
     */
    private int mMaxlen;
    /**
     * Course task whose comments are shown. It is also the target of the join and submit calls
     * made from the header.
     */
    private Task mTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with `ClassCastException` if the host is not a `CourseDetailActivity`.
        // The header click handler relies on the same host type.
        CourseDetailActivity featuredCourseActivity = (CourseDetailActivity) context;
        if (featuredCourseActivity != null) {
            mTask = featuredCourseActivity.getIntent().getParcelableExtra(Task.TAG);
        }
        // Without a task no list, join or comment call can be made, so the user gets an error
        // toast and the host activity is closed.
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
        // The adapter is created before `showList`, because `deliverResult` writes into
        // `mAdapter`.
        mAdapter = new CourseVideoCommentAdapter(getActivity());
        setSwipeRefreshEnabled(false);
        showList(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels outstanding api requests tagged `getCourseCommentList` when the view is
        // destroyed.
        api.cancelAll("getCourseCommentList");
    }

    /**
     * Skips null lists. `setListAdapter` is only called while no adapter is set, and every later
     * call just updates data and maxlen.
     */
    private void deliverResult(List<VideoComment> result) {
        if (result != null) {
            if (getAdapter() == null) {
                setListAdapter(mAdapter);
            }
            mAdapter.setData(result, mMaxlen);
            if (isRefreshing())
                setRefreshing(false);
        }
    }

    /**
     * After a successful comment submission this is called with true, which reloads the list from
     * the server.
     */
    public void showList(boolean forceLoad) {
        if (mResult == null || forceLoad) {
            api.getCommentList(mTask, new Response.Listener<Api.CourseCommentContainer>() {
                @Override
                public void onResponse(Api.CourseCommentContainer response) {
                    // Saved first, because `deliverResult` reads `mMaxlen` when it passes the data
                    // to the adapter.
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
     * Row holder for one comment. It inflates `course_comment_list_item` without a parent and
     * looks up the name, avatar, text, rating and time views.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public AvatarView icon;
        public TextView detailView;
        public RatingBar ratingBar;
        public TextView dateTimeView;

        public ViewHolder(ViewGroup viewGroup) {
           super(View.inflate(viewGroup.getContext(), R.layout.course_comment_list_item, null));
            nameView = (TextView) itemView.findViewById(R.id.titleView);
            icon = (AvatarView) itemView.findViewById(android.R.id.icon);
            detailView = (TextView) itemView.findViewById(R.id.detailView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingView);
            dateTimeView = (TextView) itemView.findViewById(R.id.datetimeView);
        }

    }

    /**
     * Inner rather than static, because it calls the fragment's `getContext()`. It sets
     * `RecyclerView.LayoutParams` with `MATCH_PARENT` width, since inflating with a null root
     * leaves the header without layout params.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;

        public HeaderViewHolder(ViewGroup viewGroup) {
            super(View.inflate(getContext(), R.layout.course_comment_list_header, null));
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingView);


        }

    }

    /**
     * `setHasHeaderView(true)` makes the base adapter show a header row, which is built by
     * `createHeaderViewHolder` and wired in `onBindHeaderView`.
     */
    private class CourseVideoCommentAdapter extends BaseTaskAdapter<VideoComment> {

        public CourseVideoCommentAdapter(FragmentActivity context) {
            super(context);
            setHasHeaderView(true);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(parent);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder h) {
            FooterViewHolder holder = (FooterViewHolder)h;
            holder.footerView.setTextAppearance(getContext(), R.style.LHBTextView_Medium_Gray);
            holder.footerView.setBackgroundResource(R.color.light_gray_55);
            // Footer text depends on the loaded count versus `maxlen`. For example, 5 loaded of 12
            // shows the no-more text, while 12 of 12 shows `recycler_footer_text` with 12.
            holder.footerView.setText((getRealItemCount() < getMaxLen()) ?
                    mContext.getString(R.string.recycler_footer_no_more_text) :
                    mContext.getString(R.string.recycler_footer_text, getRealItemCount()));
        }

        @Override
        public void onBindItemView(VideoComment comment, RecyclerView.ViewHolder h, int position) {
            ViewHolder holder = (ViewHolder) h;
            holder.icon.setHeaderUrl(UrlBuilder.getHeadingUrl(comment.user_id));
            holder.nameView.setText(comment.username);
            holder.detailView.setText(comment.content);
            // The time and star values come from the comment's own `getDateTimeBefore` and
            // `getStar`.
            holder.dateTimeView.setText(comment.getDateTimeBefore(getContext()));
            holder.ratingBar.setRating(comment.getStar());
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder h, int viewType) {
            // One listener serves both the whole header row and its rating bar, so a tap on either
            // runs the same join-or-comment flow.
            final HeaderViewHolder holder = (HeaderViewHolder) h;
            NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The join state of the host activity picks the branch: not joined leads to
                    // the join prompt, joined leads to the rating dialog.
                    final CourseDetailActivity activity = (CourseDetailActivity) getActivity();
                    if (!activity.isJoined()) {
                        final LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                        dialog.setMessage(R.string.course_attend_before_comment);
                        dialog.setPositiveButton(R.string.course_attend_course2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Shows a progress dialog and asks to join the course. The reply
                                // toasts either the success text or the server's `errMsg`, and
                                // passes the success flag to `bindAttendActionView` so the
                                // activity can update its attend control.
                                api.showProgressDlg(getActivity(), R.string.operating, false)
                                        .joinCourse(mTask, 0, new Response.Listener<Result>() {
                                            @Override
                                            public void onResponse(Result result) {
                                                AppUtils.shortToast(getContext(),
                                                        result.success() ? getString(R.string.operate_success) : result.errMsg);
                                                activity.bindAttendActionView(result.success());
                                            }
                                        });
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, null);
                        dialog.show(getChildFragmentManager());
                    } else {
                        // The rating dialog is built for this task's `task_id`. When the comment
                        // is submitted, the callback sends it with a progress dialog shown.
                        LHBRatingDialog ratingDialog = LHBRatingDialog.build(mTask.task_id);
                        ratingDialog.setOnCommentSubmitListener(new LHBRatingDialog.CallBack() {
                            @Override
                            public void onCommentSubmit(VideoComment comment) {
                                api.showProgressDlg(getActivity(), R.string.operating, false)
                                        .submitCourseComment(mTask, comment, new Response.Listener<Result>() {
                                            @Override
                                            public void onResponse(Result result) {
                                                // The list is reloaded only when the server accepts
                                                // the comment. A rejection just shows the server's
                                                // `errMsg` in a toast.
                                                if (result.success()) {
                                                    showList(true);
                                                }
                                                AppUtils.shortToast(getContext(),
                                                        result.success() ? getString(R.string.operate_success) : result.errMsg);
                                            }
                                        });
                            }
                        });
                        ratingDialog.show(getChildFragmentManager());
                    }
                }
            };
            // Listeners are set on each bind, so a rebound header always has handlers in place.
            holder.itemView.setOnClickListener(onClickListener);
            holder.ratingBar.setOnClickListener(onClickListener);
        }

    }
}
