/*
 * Robolectric tests drive the app's course, my-task, points and check-in screens, mostly through
 * the helpers imported from TaskListsTest. open follows an ActionRouter module from a logged-in
 * host, AppHost.startNext starts the screen the app asked for, and waitText or waitNames poll
 * until the expected content shows. Each test builds its own route, so none needs another to run
 * first. The private helpers at the end find a status page, its appeal buttons, a row's action
 * button, a shown picture or the appeal dialog in the view tree, and fail with AssertionError when
 * one is absent.
 */
package cn.cyvevo.app.browse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.cyvevo.app.AppHost;
import cn.cyvevo.app.AppTest;
import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.CheckInActivity;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.ScoreActivity;
import cn.cyvevo.app.ui.activity.ScoreDetailActivity;
import cn.cyvevo.app.ui.activity.ShareActivity;
import cn.cyvevo.app.ui.adapter.MindListAdapter;
import cn.cyvevo.app.ui.dialog.LHBAuditingDialog;
import cn.cyvevo.app.ui.fragment.MineListFragment;
import cn.cyvevo.app.utils.ActionRouter;

import static cn.cyvevo.app.browse.TaskListsTest.awaitIntent;
import static cn.cyvevo.app.browse.TaskListsTest.host;
import static cn.cyvevo.app.browse.TaskListsTest.names;
import static cn.cyvevo.app.browse.TaskListsTest.open;
import static cn.cyvevo.app.browse.TaskListsTest.s;
import static cn.cyvevo.app.browse.TaskListsTest.texts;
import static cn.cyvevo.app.browse.TaskListsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Courses, my tasks, points and the lucky stars. */
public class CoursesMineScoreTest extends AppTest {

    /**
     * Three course names. waitNames compares lists in order, so each call's argument order is part
     * of the check: COLD, SKIN, CHILD on the home list, but CHILD, SKIN, COLD after "all".
     */
    private static final String COLD = "感冒的分型与用药", SKIN = "湿疹的护理", CHILD = "儿童发热的处理";

    /** The classroom lists getCourseHomeList; its header opens a kind's catalog (getCourseList) and my courses (getUserCourseList). */
    @Test
    public void classroomListsCoursesAndItsHeaderOpensCatalogAndMyCourses() throws Exception {
        MainActivity home = open(ActionRouter.Module.CURRICULUM);
        View content = home.findViewById(R.id.fl_main_content);
        // waitNames checks the adapter's data in exact order, not just that the names are present.
        waitNames(content, COLD, SKIN, CHILD);
        home.findViewById(R.id.coldCircleView).performClick();
        // The catalog is a second MainActivity; startNext starts the one that the click asked for.
        MainActivity catalog = AppHost.startNext(MainActivity.class);
        waitNames(catalog.findViewById(R.id.fl_main_content), COLD);
        assertEquals(s(R.string.course_kind_cold), ((TextView) catalog.findViewById(R.id.courseKindCheckBox)).getText().toString());
        // The home screen is still usable after the catalog was started from it.
        home.findViewById(R.id.course_home_mine).performClick();
        MainActivity mine = AppHost.startNext(MainActivity.class);
        assertEquals(s(R.string.course_mine), ((TextView) mine.findViewById(R.id.titleView)).getText().toString());
        // waitText only checks that the window contains these texts, so the order of the two
        // courses is not checked here.
        waitText(mine, COLD, SKIN);
    }

    /** A kind without courses shows the catalog's empty picture; "all" and the sort menu ask getCourseList again. */
    @Test
    public void catalogFiltersByKindAndSorts() throws Exception {
        MainActivity home = open(ActionRouter.Module.CURRICULUM);
        waitNames(home.findViewById(R.id.fl_main_content), COLD, SKIN, CHILD);
        home.findViewById(R.id.chronicCircleView).performClick();
        final MainActivity catalog = AppHost.startNext(MainActivity.class);
        // The kind opened here has no courses, so the wait is for a shown picture inside the
        // content rather than for any rows.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownImage(catalog.findViewById(R.id.fl_main_content)) != null;
            }
        });
        // The list exists but is hidden while the empty picture shows.
        assertFalse(AppHost.find(catalog.findViewById(R.id.fl_main_content), RecyclerView.class).isShown());
        catalog.findViewById(R.id.radioButton0).performClick();
        View content = catalog.findViewById(R.id.fl_main_content);
        // After "all" the catalog returns the three courses in a new order. Picking "hottest" then
        // brings back the home order.
        waitNames(content, CHILD, SKIN, COLD);
        catalog.findViewById(R.id.sortHotest).performClick();
        waitNames(content, COLD, SKIN, CHILD);
        // Choosing a sort leaves the sort check box unchecked.
        assertFalse(((android.widget.CheckBox) catalog.findViewById(R.id.courseSortCheckBox)).isChecked());
    }

    /** A search of my courses with no match shows the empty picture and offers cancel, which lists them all again. */
    @Test
    public void myCourseSearchWithoutMatchShowsEmptyAndCancelRestores() throws Exception {
        MainActivity home = open(ActionRouter.Module.CURRICULUM);
        waitNames(home.findViewById(R.id.fl_main_content), COLD, SKIN, CHILD);
        home.findViewById(R.id.course_home_mine).performClick();
        final MainActivity mine = AppHost.startNext(MainActivity.class);
        waitText(mine, COLD, SKIN);
        ((EditText) mine.findViewById(R.id.searchView)).setText("无此课程");
        TextView button = (TextView) mine.findViewById(R.id.actionSearchView);
        // The same view starts the search and then turns into the cancel button.
        button.performClick();
        assertEquals(s(R.string.cancel), button.getText().toString());
        // Unlike the catalog, this list's empty state is a row of the list itself: a single
        // ImageView child.
        final RecyclerView list = (RecyclerView) AppHost.find(mine.findViewById(R.id.mineListFragment), RecyclerView.class);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1 && list.getChildAt(0) instanceof ImageView;
            }
        });
        // The second click cancels the search. The label reverts, the box is emptied and every
        // course is listed again.
        button.performClick();
        assertEquals(s(R.string.search), button.getText().toString());
        assertEquals("", ((EditText) mine.findViewById(R.id.searchView)).getText().toString());
        waitText(mine, COLD, SKIN);
    }

    /** My tasks (MY_TASK) lists the not-passed ones; an appeal sends sendComplain, and the task shows appealed from then on. */
    @Test
    public void myTasksAppealMarksTheTask() throws Exception {
        MainActivity mine = open(ActionRouter.Module.MY_TASK);
        // Moves the pager to the not-passed tab and waits until that page has rows.
        View page = page(mine, Task.Status.NOT_PASS);
        assertTrue(AppHost.texts(page).contains("胃药知识竞答"));
        // The pattern is built by replacing the %s in mine_capture with \d+, so a format such as
        // "X %s" matches "X 120".
        assertTrue(((TextView) mine.findViewById(R.id.tv_score_1)).getText().toString().matches(s(R.string.mine_capture).replace("%s", "\\d+")));
        List<View> open = appealable(page);
        // The enabled appeal buttons are counted before the appeal, so the end of the test can
        // check that exactly one fewer remains.
        int before = open.size();
        open.get(0).performClick();
        LHBAuditingDialog dialog = dialog(mine);
        // The dialog's button3 acts as submit and stays disabled until a reason is typed.
        View positive = dialog.getView().findViewById(android.R.id.button3);
        assertFalse(positive.isEnabled());
        ((EditText) dialog.getView().findViewById(android.R.id.edit)).setText("照片清楚，符合要求");
        assertTrue(positive.isEnabled());
        positive.performClick();
        // The appeal button is the TextView that changes in place into the disabled "appealed"
        // label.
        final TextView appealed = (TextView) open.get(0);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s(R.string.mine_appealed).equals(appealed.getText().toString()) && !appealed.isEnabled();
            }
        });

        // Opening MY_TASK again fetches the list anew. The appealed task must still be excluded,
        // so the state survives a fresh load.
        assertEquals(before - 1, appealable(page(open(ActionRouter.Module.MY_TASK), Task.Status.NOT_PASS)).size());
    }

    /** On the doing tab a running task offers "continue", which fetches it as doTask does; an expired one shows ended, disabled. */
    @Test
    public void doingRowsContinueWhileTimeRemains() throws Exception {
        FragmentActivity host = host();
        // The adapter is built directly for the DOING status and fed hand-made tasks, with no
        // server list involved.
        MindListAdapter adapter = new MindListAdapter(host, Task.Status.DOING);
        Task running = new Task(301, Task.TaskKind.SHARE, 90, 500, 0, "分享护肝片活动", 1007, 100, Task.Status.DOING);
        // Only the running task gets a livetime. That is the one difference the adapter can use to
        // offer "continue" instead of "ended".
        running.livetime = 600;
        Task expired = new Task(302, Task.TaskKind.SHARE, 150, 200, 0, "转发儿童用药指南", 1008, 0, Task.Status.DOING);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(host));
        list.setAdapter(adapter);
        // Attaching the list to the host lets it lay out and bind rows.
        host.setContentView(list);
        adapter.setData(new ArrayList<>(Arrays.asList(running, expired)));
        // Idling lets the layout pass create the two rows before getChildAt reads them.
        AppHost.idleFor(100);
        TextView go = button1(list.getChildAt(0));
        TextView ended = button1(list.getChildAt(1));
        assertEquals(s(R.string.mine_continue), go.getText().toString());
        assertTrue(go.isEnabled());
        // The ended label is the task_status array entry at ENDED.ordinal().
        assertEquals(host.getResources().getStringArray(R.array.task_status)[Task.Status.ENDED.ordinal()], ended.getText().toString());
        assertFalse(ended.isEnabled());
        go.performClick();
        assertEquals(301, ((Task) awaitIntent(ShareActivity.class).getParcelableExtra(Task.TAG)).task_id);
    }

    /** The points screen shows getScoreToday; its rules link opens the records, spent first, then earned. */
    @Test
    public void pointsShowTodayAndRecordsOfBothKinds() throws Exception {
        // Logs in itself, because the screen is started directly rather than through host().
        AppHost.login();
        ScoreActivity score = AppHost.start(new Intent(AppHost.app(), ScoreActivity.class));
        waitText(score, "560");
        // Today's earned and spent lines are the format strings filled with "80" and "20".
        assertTrue(texts(score).containsAll(Arrays.asList(AppHost.app().getString(R.string.score_obtain_today, "80"),
                AppHost.app().getString(R.string.score_consume_today, "20"))));
        score.findViewById(R.id.tv_score_rule).performClick();
        ScoreDetailActivity detail = AppHost.startNext(ScoreDetailActivity.class);
        // The first tab holds the spent records, shown with minus amounts.
        waitText(detail, "转盘抽奖", "-20", "积分兑换", "-100");
        ((TabHost) detail.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The second tab holds the earned records with plus amounts. The next check confirms that
        // switching the TabHost also moved the ViewPager to page 1.
        waitText(detail, "每日签到", "+10", "答题奖励", "+50");
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
    }

    /** A check-in (APPSIGN) opens its result with the lucky-star list under it. */
    @Test
    public void checkInShowsTheLuckyStars() throws Exception {
        // host() logs in first, then the APPSIGN module is followed as a banner would.
        ActionRouter.from(host(), ActionRouter.Module.APPSIGN).action();
        CheckInActivity checkIn = AppHost.startNext(CheckInActivity.class);
        waitText(checkIn, "王五", "抽中保温杯", "赵六", "抽中雨伞");
    }

    private static void waitNames(final View content, final String... wanted) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list or its adapter may not exist yet. names casts and reads the adapter, so
                // both are checked first.
                RecyclerView rv = (RecyclerView) AppHost.find(content, RecyclerView.class);
                return rv != null && rv.getAdapter() != null && names(rv).equals(Arrays.asList(wanted));
            }
        });
    }

    /** The view of the my-tasks page for a status, shown as a tap on its tab does. */
    private static View page(MainActivity mine, Task.Status status) throws Exception {
        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(status.ordinal() - 1, false);
        // The page index is status.ordinal() - 1, so a status with ordinal 2 shows page 1. Idling
        // lets the pager create that page's fragment.
        AppHost.idleFor(100);
        // The status pages are child fragments of the fragment in fl_main_content, not fragments
        // of the activity.
        for (Fragment f : mine.getSupportFragmentManager().findFragmentById(R.id.fl_main_content).getChildFragmentManager().getFragments()) {
            // The page is matched by the Status stored in its arguments under the class's simple
            // name. Enum constants can be compared with ==.
            if (f instanceof MineListFragment && f.getArguments().getSerializable(Task.Status.class.getSimpleName()) == status) {
                final RecyclerView rv = (RecyclerView) AppHost.find(f.getView(), RecyclerView.class);
                // Waits for rows, not just an adapter, because callers read the row views at once.
                AppHost.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return rv.getAdapter() != null && rv.getChildCount() > 0;
                    }
                });
                return f.getView();
            }
        }
        throw new AssertionError("no page " + status);
    }

    /** The enabled appeal buttons of a page's rows. */
    private static List<View> appealable(View page) {
        RecyclerView rv = (RecyclerView) AppHost.find(page, RecyclerView.class);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's appeal control is button2. Hidden or disabled ones, such as an already
            // appealed task, are left out.
            View b = rv.getChildAt(i).findViewById(android.R.id.button2);
            if (b != null && b.isShown() && b.isEnabled()) {
                out.add(b);
            }
        }
        return out;
    }

    /** The first shown picture in the tree (a list's empty view here). */
    private static ImageView shownImage(View v) {
        // Depth-first: returns the first shown ImageView, checking a view before its children.
        if (v instanceof ImageView && v.isShown()) {
            return (ImageView) v;
        }
        // The loop condition also handles views that are not a ViewGroup, in which case it runs
        // zero times.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ImageView f = shownImage(((android.view.ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** A row's own action button (the row itself carries the same id). */
    private static TextView button1(View row) {
        // Only the children are searched, because the row carries the same id and findViewById on
        // the row would return the row itself.
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            View b = ((android.view.ViewGroup) row).getChildAt(i).findViewById(android.R.id.button1);
            if (b != null) {
                return (TextView) b;
            }
        }
        throw new AssertionError("no button");
    }

    /**
     * Idling lets the dialog fragment be added before the activity's fragments are scanned for the
     * first LHBAuditingDialog.
     */
    private static LHBAuditingDialog dialog(FragmentActivity a) {
        AppHost.idleFor(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof LHBAuditingDialog) {
                return (LHBAuditingDialog) f;
            }
        }
        throw new AssertionError("no appeal dialog");
    }
}
