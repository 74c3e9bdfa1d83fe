package cn.cyvevo.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.CourseDetailActivity;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBRatingDialog;
import cn.cyvevo.app.ui.fragment.CourseVideoCommentFragment;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;

import static cn.cyvevo.app.MoneyTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A course's detail, chapters and videos, joining it, rating and commenting, and who learnt it lately. */
public class CourseTest extends AppTest {

    private WeexDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        // login() blocks until the app's own login answers, so the activity starts with a saved
        // session.
        AppHost.login();
        main = AppHost.start(new Intent(AppHost.app(), WeexDrawerActivity.class).putExtra("extra_show_auditing", false));
    }

    /** A course not yet joined asks to join before a comment; once joined, a rated comment joins the list. */
    @Test
    public void joinThenComment() throws Exception {
        final CourseDetailActivity course = open("儿童发热的处理");
        waitText(course, "儿童发热的判断与处理");
        final TextView attend = (TextView) course.findViewById(R.id.attendActionView);
        AppHost.waitFor(() -> "立即参加".equals(attend.getText().toString()));
        CourseVideoCommentFragment comments = (CourseVideoCommentFragment) course.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        // The comment list fills only after the server answers; its first child is the header row
        // that starts the join or comment flow.
        AppHost.waitFor(() -> comments.getListView().getChildAt(0) != null);
        final View header = comments.getListView().getChildAt(0);
        header.performClick();
        LHBNewAlertDialog ask = dialog(comments.getChildFragmentManager(), LHBNewAlertDialog.class);
        assertEquals("参加课程后才能发表评价，是否立即参加？", AppHost.texts(ask.getView()).get(0));
        // This button accepts joining; the attend view changes to its joined text and is disabled
        // only after the join request answers.
        ask.getView().findViewById(android.R.id.button3).performClick();
        AppHost.waitFor(() -> "已参加".equals(attend.getText().toString()) && !attend.isEnabled());

        // Runs the looper for 600 ms of real time so that answers still pending from the join
        // arrive before the header is tapped again.
        AppHost.settle(600);
        header.performClick();
        LHBRatingDialog rate = dialog(comments.getChildFragmentManager(), LHBRatingDialog.class);
        View submit = rate.getView().findViewById(android.R.id.button3);
        ((EditText) rate.getView().findViewById(android.R.id.edit)).setText("讲得很实用");
        // Text alone leaves submit disabled; setting a rating enables it, as the next assertion
        // checks.
        assertFalse(submit.isEnabled());
        ((RatingBar) rate.getView().findViewById(R.id.ratingView)).setRating(4);
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitText(course, "讲得很实用");
    }

    /** A video of a chapter is watched; the course's recent learners then list the user. */
    @Test
    public void watchedVideoShowsInRecentLearning() throws Exception {
        final CourseDetailActivity course = open("感冒的分型与用药");
        waitText(course, "第一章 感冒分型");
        assertTrue(AppHost.texts(course.getWindow().getDecorView()).contains("第二章 用药"));
        final boolean[] watched = {false};
        // Records whether any finished request's URL ends in the watch query; the |= keeps the
        // flag true once it is set.
        VolleyManager.getInstance(course).getRequestQueue().addRequestFinishedListener(
                r -> watched[0] |= r.getUrl().endsWith("m=watchCourseVideo"));
        // The chapter's video row is found by its title plus the trailing space, depth-first
        // within the chapter layout.
        startsWith(course.findViewById(R.id.chapterLayout), "风寒与风热 ").performClick();
        AppHost.waitFor(() -> watched[0]);
        // The Task extra that the detail activity was started with names the course for the
        // recent-learners screen, which the app opens as a MainActivity.
        Task task = course.getIntent().getParcelableExtra(Task.TAG);
        IntentBuilder.from(course).getCourseRecentlyLearning(task).startActivity();
        MainActivity learners = AppHost.startNext(MainActivity.class);
        waitText(learners, "张三");
    }

    /** Opens a course from the course home list, as a tap on its row does. */
    private CourseDetailActivity open(String name) throws Exception {
        ActionRouter.from(main, ActionRouter.Module.CURRICULUM).action();
        MainActivity home = AppHost.startNext(MainActivity.class);
        waitText(home, name);
        View v = RewardsTest.find(home.getWindow().getDecorView(), name);
        // Climbs from the matched text to the row view that is a direct child of the RecyclerView,
        // so the click lands on the row.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        return AppHost.startNext(CourseDetailActivity.class);
    }

    /**
     * Matches whole strings only, and fails with AssertionError after waitFor's ten-second
     * default.
     */
    private static void waitText(final android.app.Activity a, final String text) throws Exception {
        AppHost.waitFor(() -> AppHost.texts(a.getWindow().getDecorView()).contains(text));
    }

    /**
     * Returns the first match in child order, or null; unlike AppHost.texts, it does not skip
     * hidden views.
     */
    private static View startsWith(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = startsWith(((ViewGroup) v).getChildAt(i), prefix);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
