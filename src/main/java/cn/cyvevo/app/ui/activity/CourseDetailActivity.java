/*
 * Plays and describes one course task. onCreate reads the Task, wires the join button and mounts
 * the comment fragment. It then fires two independent requests: the course detail fills the title
 * and description, and the catalogue sets the join state and builds a row of clickable entries per
 * chapter. Clicking a video asks the server to record the watch, and only on success starts the
 * VideoView. mJoined mirrors the button state for callers of isJoined. onPause pauses playback,
 * and onDestroy stops it and cancels all four request kinds.
 */
package cn.cyvevo.app.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.VideoChapter;
import cn.cyvevo.app.model.VideoDetail;
import cn.cyvevo.app.ui.fragment.CourseVideoCommentFragment;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.TimeUtils;

import com.android.volley.Response;

/**
 * A course (the Task passed under Task.TAG): its player, detail, chapters with their videos, the
 * join button, and the comments below (CourseVideoCommentFragment reads the same extra).
 */
public class CourseDetailActivity extends ToolBarActivity {

    private Task mTask;
    /**
     * Set only through bindAttendActionView, from the catalogue's isjoin flag or a join response;
     * false until one of those arrives.
     */
    private boolean mJoined;
    private VideoView mVideoView;
    private LHBButton mAttendView;
    private LinearLayout mChapterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.course_detail_activity);
        mTask = getIntent().getParcelableExtra(Task.TAG);
        if (mTask == null) {
            AppUtils.shortToast(getApplicationContext(), R.string.error_read_data);
            finish();
            return;
        }
        setTitle(mTask.name);
        ((TextView) findViewById(android.R.id.title)).setText(mTask.name);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(this));
        mChapterLayout = (LinearLayout) findViewById(R.id.chapterLayout);
        mAttendView = (LHBButton) findViewById(R.id.attendActionView);
        mAttendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays enabled until a response reports success, because
                // bindAttendActionView disables it only when joined is true. A failed join keeps
                // it enabled and toasts the server's message.
                api.showProgressDlg(CourseDetailActivity.this, R.string.operating, false).joinCourse(mTask, 0, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        AppUtils.shortToast(getApp(), result.success() ? getString(R.string.operate_success) : result.errMsg);
                        bindAttendActionView(result.success());
                    }
                });
            }
        });
        replaceFragment(new CourseVideoCommentFragment(), R.id.fm_content, false);

        // The detail and catalogue requests run with no order between them and touch different
        // views, so either may land first. The detail's name replaces the Task name in the title
        // only when non-empty; a failure keeps the Task name and toasts.
        api.getCourseDetail(mTask, new Response.Listener<VideoDetail>() {
            @Override
            public void onResponse(VideoDetail detail) {
                if (detail.success()) {
                    if (!TextUtils.isEmpty(detail.name)) {
                        ((TextView) findViewById(android.R.id.title)).setText(detail.name);
                    }
                    ((TextView) findViewById(android.R.id.text1)).setText(detail.desc);
                } else {
                    AppUtils.shortToast(getApp(), detail.errMsg);
                }
            }
        });
        // A null list adds no chapter rows, but the join state from isjoin is still applied first.
        api.getCourseCataList(mTask, new Response.Listener<Api.CourseVideoChapterContainer>() {
            @Override
            public void onResponse(Api.CourseVideoChapterContainer result) {
                bindAttendActionView(result.isjoin());
                if (result.list != null) {
                    for (VideoChapter chapter : result.list) {
                        addChapterView(chapter);
                    }
                }
            }
        });
    }

    /**
     * Rows are appended to mChapterLayout in call order, so chapters appear as the catalogue lists
     * them: first the gray chapter name, then its videos.
     */
    private void addChapterView(VideoChapter chapter) {
        int padding = getResources().getDimensionPixelSize(R.dimen.row_padding);
        TextView nameView = new TextView(this);
        nameView.setTextAppearance(this, R.style.LHBTextView_Medium_Gray);
        nameView.setText(chapter.name);
        nameView.setPadding(padding, padding, padding, padding);
        mChapterLayout.addView(nameView);
        if (chapter.list == null) {
            return;
        }
        // final so each click listener keeps its own video.
        for (final VideoChapter.Video video : chapter.list) {
            TextView videoView = new TextView(this);
            videoView.setTextAppearance(this, R.style.LHBTextView_Medium_Orange);
            videoView.setBackgroundResource(R.drawable.bg_stroke_orange);
            videoView.setPadding(padding, padding, padding, padding);
            // The label is the video name, a space, then the duration TimeUtils formats from
            // video_length.
            videoView.setText(video.name + " " + TimeUtils.getVideoDuration(video.video_length));
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    watch(video);
                }
            });
            // Video entries wrap their content and are spaced by a right margin equal to the row
            // padding.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = padding;
            mChapterLayout.addView(videoView, lp);
        }
    }

    /**
     * The server records the watch (and refuses it while the course is not joined); the player
     * then plays the task's video address.
     */
    private void watch(VideoChapter.Video video) {
        api.watchVideo(mTask, video.video_id, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                if (!result.success()) {
                    AppUtils.shortToast(getApp(), result.errMsg);
                } else if (mTask.content instanceof String) {
                    // The address played is mTask.content, whichever video was clicked; when
                    // content is not a String the player is left untouched.
                    mVideoView.setVideoURI(Uri.parse((String) mTask.content));
                    mVideoView.start();
                }
            }
        });
    }

    public boolean isJoined() {
        return mJoined;
    }

    /**
     * The button reads attended and is disabled once joined, so a join cannot be repeated from
     * this screen.
     */
    public void bindAttendActionView(boolean joined) {
        mJoined = joined;
        mAttendView.setText(joined ? R.string.course_attended : R.string.course_attend_course2);
        mAttendView.setEnabled(!joined);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mVideoView is null when onCreate returned early for a missing Task, hence the checks
        // here and in onDestroy.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // Each request kind this screen can start is cancelled by its method tag, so no listener
        // touches views after destruction.
        api.cancelAll(Api.METHOD_GET_COURSE_DETAIL);
        api.cancelAll(Api.METHOD_GET_COURSE_CATA_LIST);
        api.cancelAll(Api.METHOD_SUBMIT_WATCHVIDEO);
        api.cancelAll(Api.METHOD_SUBMIT_JOIN_COURSE);
    }
}
