package cn.cyvevo.app.browse;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.cyvevo.app.AppHost;
import cn.cyvevo.app.AppTest;
import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.AnswerActivity;
import cn.cyvevo.app.ui.activity.GoodsActivity;
import cn.cyvevo.app.ui.activity.GoodsDetailActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.activity.LookOnActivity;
import cn.cyvevo.app.ui.activity.MainActivity;
import cn.cyvevo.app.ui.activity.SearchTaskActivity;
import cn.cyvevo.app.ui.activity.ShareActivity;
import cn.cyvevo.app.ui.activity.TicketActivity;
import cn.cyvevo.app.ui.adapter.BaseTaskAdapter;
import cn.cyvevo.app.ui.fragment.TicketListFragment;
import cn.cyvevo.app.ui.view.AutoViewPagerBanner;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching, the four task lists and who attended a goods task. */
public class TaskListsTest extends AppTest {

    /** The list's search bar opens the search; it shows the hits by kind, and opening one keeps the keyword for the next visit. */
    @Test
    public void searchShowsHitsByKindAndRemembersTheOpenedKeyword() throws Exception {
        // The search bar is reached from the quiz module's list, so the search screen should open
        // already set to the ANSWER kind.
        open(ActionRouter.Module.QUESTION).getSearchView().performClick();
        Intent intent = awaitIntent(SearchTaskActivity.class);
        // The kind travels under the enum's simple name; the default 0 makes a missing extra fail
        // the check.
        assertEquals(Task.TaskKind.ANSWER.value, intent.getIntExtra(Task.TaskKind.class.getSimpleName(), 0));
        ActivityController<SearchTaskActivity> c = Robolectric.buildActivity(SearchTaskActivity.class, intent).setup();
        SearchTaskActivity search = c.get();
        search.getSearchView().setText("感冒");
        waitText(search, "感冒用药常识");
        List<String> groups = groups(search);
        // Each entry reads group name plus its task names in brackets, and indexOf gives -1 when a
        // group is absent.
        int answer = groups.indexOf(s(R.string.tab_answer) + "[感冒用药常识]"), goods = groups.indexOf(s(R.string.tab_goods) + "[感冒灵货架陈列]");
        // The chain of comparisons proves that all three groups are present and appear in the
        // order answer, goods, course.
        assertTrue(groups.toString(), 0 <= answer && answer < goods && goods < groups.indexOf(s(R.string.tab_course) + "[感冒的分型与用药]"));
        assertTrue(texts(search).contains(s(R.string.recycler_footer_no_more_text)));
        row(search, "感冒用药常识").performClick();
        // Opening a search hit leads to the study page (extra_learning true), not the quiz itself.
        assertTrue(awaitIntent(AnswerActivity.class).getBooleanExtra("extra_learning", false));
        // The first screen is torn down so that the second one builds from what was stored, not
        // from memory.
        c.pause().stop().destroy();

        SearchTaskActivity again = Robolectric.buildActivity(SearchTaskActivity.class, intent).setup().get();
        assertTrue(texts(again).contains("感冒"));
        String stored = PreferenceManager.getDefaultSharedPreferences(app()).getString(PrefUtil.KEY_SEARCH_HISTORY, "");
        // The stored value must be non-empty yet must not contain the keyword's characters as
        // typed, so the history is not kept as plain text.
        assertFalse(stored.isEmpty() || stored.contains("感冒"));
    }

    /** A search without hits shows the no-result picture; emptying the box takes it away and shows the history again. */
    @Test
    public void searchWithoutHitsShowsThePictureUntilTheBoxIsEmptied() throws Exception {
        AppHost.login();
        PrefUtil.get(app()).setSearchHistory(new ArrayList<>(Arrays.asList("分享")));
        final SearchTaskActivity search = Robolectric.buildActivity(SearchTaskActivity.class, new Intent(app(), SearchTaskActivity.class)).setup().get();
        search.getSearchView().setText("无此任务");
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // android.R.id.icon1 is the no-result picture.
                return search.findViewById(android.R.id.icon1).isShown();
            }
        });
        // While the picture shows, the history rows are hidden.
        assertFalse(texts(search).contains("分享"));
        search.getSearchView().setText("");
        // Gives the emptied box time to take effect before the picture is checked.
        AppHost.settle(500);
        assertFalse(search.findViewById(android.R.id.icon1).isShown());
        assertTrue(texts(search).contains("分享"));
    }

    /** The history puts the newest keyword first, moves a repeated one to the front and keeps len_search_history (10) entries. */
    @Test
    public void searchHistoryKeepsTheNewestTenWithoutRepeats() throws Exception {
        AppHost.login();
        // Ten entries, the most the history keeps, with 感冒 in fourth place so that searching it
        // again must move it.
        List<String> old = new ArrayList<>(Arrays.asList("a1", "a2", "a3", "感冒", "a5", "a6", "a7", "a8", "a9", "a10"));
        PrefUtil.get(app()).setSearchHistory(old);
        ActivityController<SearchTaskActivity> c = Robolectric.buildActivity(SearchTaskActivity.class, new Intent(app(), SearchTaskActivity.class)).setup();
        SearchTaskActivity search = c.get();
        // The first three entries appear in order, and something comes before them, so the index
        // is above 0.
        assertTrue(java.util.Collections.indexOfSubList(texts(search), old.subList(0, 3)) > 0);
        for (String[] q : new String[][]{{"湿疹", "湿疹的护理"}, {"感冒", "感冒用药常识"}}) {
            AppHost.settle(600); // the rows share one listener that takes one tap in 500 ms
            search.getSearchView().setText(q[0]);
            waitText(search, q[1]);
            row(search, q[1]).performClick();
        }
        // Pausing the screen is what writes the history to the preferences.
        c.pause();
        // 湿疹 was opened first, then 感冒. 感冒 moves from fourth place to the front, 湿疹 comes second,
        // and a10 falls off to keep ten.
        assertEquals(Arrays.asList("感冒", "湿疹", "a1", "a2", "a3", "a5", "a6", "a7", "a8", "a9"), PrefUtil.get(app()).getSearchHistory());
    }

    /** A history row searches its keyword; a row's icon removes it and the header clears all, kept once the screen pauses. */
    @Test
    public void historyRowsSearchAndCanBeRemoved() throws Exception {
        AppHost.login();
        PrefUtil.get(app()).setSearchHistory(new ArrayList<>(Arrays.asList("分享", "a2", "a3")));
        ActivityController<SearchTaskActivity> c = Robolectric.buildActivity(SearchTaskActivity.class, new Intent(app(), SearchTaskActivity.class)).setup();
        SearchTaskActivity search = c.get();
        // A history row puts its keyword into the box and searches it.
        row(search, "分享").performClick();
        assertEquals("分享", search.getSearchView().getText().toString());
        waitText(search, s(R.string.tab_share), "分享护肝片活动");
        search.getSearchView().setText("");
        AppHost.settle(500);
        // The row's icon removes only that entry.
        row(search, "a2").findViewById(android.R.id.icon).performClick();
        AppHost.idleFor(100);
        // The pause writes the removal; the resume lets the clear-all below run on a live screen.
        c.pause().resume();
        assertEquals(Arrays.asList("分享", "a3"), PrefUtil.get(app()).getSearchHistory());
        search.findViewById(R.id.clearHistoryView).performClick();
        AppHost.idleFor(100);
        assertFalse(texts(search).contains("a3"));
        c.pause();
        assertTrue(PrefUtil.get(app()).getSearchHistory().isEmpty());
    }

    /** The quiz module lists getList kind 2 under the QUESTION banner, whose tap follows its ad; "answer" fetches the task and opens the quiz. */
    @Test
    public void quizListShowsTasksAndBannerAndAnswerOpensTheQuiz() throws Exception {
        MainActivity quiz = open(ActionRouter.Module.QUESTION);
        waitText(quiz, "感冒用药常识", "胃药知识竞答");
        // Waits for the two banner pages to load before tapping the first one.
        final AutoViewPagerBanner banner = (AutoViewPagerBanner) quiz.findViewById(R.id.adview);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getCount() == 2;
            }
        });
        ((ViewGroup) AppHost.find(banner, android.support.v4.view.ViewPager.class)).getChildAt(0).performClick();
        Intent study = awaitIntent(AnswerActivity.class);
        assertEquals(201, ((Task) study.getParcelableExtra(Task.TAG)).task_id);
        // The banner opens the quiz in study mode.
        assertTrue(study.getBooleanExtra("extra_learning", false));
        row(quiz, "感冒用药常识").findViewById(android.R.id.button1).performClick();
        Intent answer = awaitIntent(AnswerActivity.class);
        assertEquals(201, ((Task) answer.getParcelableExtra(Task.TAG)).task_id);
        // The default of true makes a missing extra fail here: the answer button must say false.
        assertFalse(answer.getBooleanExtra("extra_learning", true));
    }

    /** A competition row opens the H5 quiz, a plain row opens the study page; each tab asks getList in its own order. */
    @Test
    public void quizRowsDispatchByTypeAndTabsOrderTheList() throws Exception {
        MainActivity quiz = open(ActionRouter.Module.QUESTION);
        waitText(quiz, "感冒用药常识", "胃药知识竞答");
        ViewGroup pager = (ViewGroup) quiz.findViewById(R.id.pager_answer);
        RecyclerView first = (RecyclerView) AppHost.find(pager.getChildAt(0), RecyclerView.class);
        AppHost.waitFor(() -> first.getAdapter() != null); // the other tab's rows can come first
        // The first tab lists the competition first; the second tab, at the end of this test,
        // reverses the order.
        assertEquals(Arrays.asList("胃药知识竞答", "感冒用药常识"), names(pager.getChildAt(0)));
        row(quiz, "胃药知识竞答").performClick();
        // A competition row goes to the H5 quiz page for its task id, not to AnswerActivity.
        assertTrue(awaitIntent(LHBWebView.class).getDataString().contains("quiz.html?tid=202"));
        row(quiz, "感冒用药常识").performClick();
        assertTrue(awaitIntent(AnswerActivity.class).getBooleanExtra("extra_learning", false));

        ((TabHost) quiz.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.settle(300);
        assertEquals(Arrays.asList("感冒用药常识", "胃药知识竞答"), names(pager.getChildAt(1)));
    }

    /** The share module lists getList kind 3; a row fetches the task and opens the share screen. */
    @Test
    public void shareListShowsTasksAndARowOpensTheShareTask() throws Exception {
        MainActivity share = open(ActionRouter.Module.SHARE);
        waitText(share, "分享护肝片活动", "转发儿童用药指南");
        View row = row(share, "分享护肝片活动");
        // The row must span its list's full width.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        row.performClick();
        assertEquals(301, ((Task) awaitIntent(ShareActivity.class).getParcelableExtra(Task.TAG)).task_id);
    }

    /** The ticket list: button1 fetches the task for the ticket screen, button2 (only where listtag is set) opens the look-on wall. */
    @Test
    public void ticketListRowsOpenTheTicketScreenOrTheWall() throws Exception {
        MainActivity tickets = open(ActionRouter.Module.TICKET);
        waitText(tickets, "阿莫西林销售小票", "钙片疗程小票");
        // A row whose task has no listtag keeps button2 hidden.
        assertFalse(row(tickets, "钙片疗程小票").findViewById(android.R.id.button2).isShown());
        View amox = row(tickets, "阿莫西林销售小票");
        amox.findViewById(android.R.id.button2).performClick();
        assertEquals(1101, ((Task) awaitIntent(LookOnActivity.class).getParcelableExtra(Task.TAG)).task_id);
        AppHost.settle(600); // a row takes one tap in 500 ms
        amox.findViewById(android.R.id.button1).performClick();
        assertEquals(1101, ((Task) awaitIntent(TicketActivity.class).getParcelableExtra(Task.TAG)).task_id);
    }

    /** The goods list: a shoot-game row opens its web detail, another row's button1 fetches the task for the photo screen. */
    @Test
    public void goodsListShootGameRowOpensTheDetailPage() throws Exception {
        MainActivity goods = open(ActionRouter.Module.JOB);
        waitText(goods, "感冒灵货架陈列", "维生素C拍照游戏");
        // The shoot-game row's button1 opens the web detail page carrying the task, instead of the
        // photo screen.
        row(goods, "维生素C拍照游戏").findViewById(android.R.id.button1).performClick();
        Intent detail = awaitIntent(GoodsDetailActivity.class);
        assertTrue(detail.getDataString().contains("lihuo_lookandshare_2.html"));
        assertEquals(102, ((Task) detail.getParcelableExtra(Task.TAG)).task_id);
        row(goods, "感冒灵货架陈列").findViewById(android.R.id.button1).performClick();
        assertEquals(101, ((Task) awaitIntent(GoodsActivity.class).getParcelableExtra(Task.TAG)).task_id);
    }

    /** A task list of a full page (10 rows) ends with a footer counting the server's maxlen; a shorter one has none. */
    @Test
    public void aFullPageOfTasksEndsWithACountFooter() throws Exception {
        FragmentActivity host = host();
        RecyclerView list = new RecyclerView(host);
        TicketListFragment.TicketListAdapter adapter = new TicketListFragment.TicketListAdapter(host);
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            tasks.add(new Task(1101 + i, Task.TaskKind.TICKET, 1, 1, 0, "小票" + i, 1009, 300, Task.Status.START));
        }
        // setData takes the rows and the server's maxlen. Nine rows is less than a page, so no
        // footer is added.
        adapter.setData(tasks.subList(0, 9), 30);
        assertEquals(9, adapter.getItemCount());
        adapter.setData(tasks, 30);
        // Ten rows plus one footer gives 11.
        assertEquals(11, adapter.getItemCount());
        list.setAdapter(adapter);
        // The footer shows maxlen (30), not the number of rows. The list is never attached, so
        // footer() binds the last row by hand.
        assertEquals(app().getString(R.string.recycler_footer_text, 30), footer(list));
    }

    /** The goods detail page's "attend" link lists who took part (getTaskJoinList) with a count footer. */
    @Test
    public void goodsDetailAttendLinkListsWhoTookPart() throws Exception {
        MainActivity list = attendOrLook("attend");
        waitText(list, "王五", "赵六", "孙七", "周八");
        assertEquals(s(R.string.attend_count), ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        assertTrue(texts(list).toString().contains(s(R.string.attend)));
        RecyclerView rv = (RecyclerView) AppHost.find(list.findViewById(R.id.fl_main_content), RecyclerView.class);
        // The footer is the adapter's last item, so itemCount - 1 is the number of people listed.
        assertEquals(app().getString(R.string.recycler_footer_text, rv.getAdapter().getItemCount() - 1), footer(rv));
    }

    /** The "look" link takes the wall list (getWallCountList), titled and worded as onlookers. */
    @Test
    public void goodsDetailLookLinkListsOnlookers() throws Exception {
        MainActivity list = attendOrLook("look");
        waitText(list, "王五");
        assertEquals(s(R.string.look_count), ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        assertTrue(texts(list).toString().contains(s(R.string.lookon)));
    }

    /**
     * Opens the goods detail page for task 101 and calls the page's "android" JavaScript bridge
     * the way its link would, then returns the list screen that opens.
     */
    private static MainActivity attendOrLook(String type) throws Exception {
        IntentBuilder.from(host()).getGoodsDetailIntent(new Task(101, Task.TaskKind.GOODS.value, 0)).startActivity();
        GoodsDetailActivity detail = AppHost.startNext(GoodsDetailActivity.class);
        Object js = shadowOf((WebView) AppHost.find(detail.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("android");
        Method m = js.getClass().getMethod("toAttendOrLook", int.class, String.class);
        // The bridge's class need not be public, and Method.invoke on a non-public class throws
        // IllegalAccessException unless access is forced.
        m.setAccessible(true);
        m.invoke(js, 101, type);
        return AppHost.startNext(MainActivity.class);
    }

    // ---- shared by the browse tests ----

    static cn.cyvevo.app.LHBApplication app() {
        return AppHost.app();
    }

    static String s(int res) {
        return app().getString(res);
    }

    /** A screen of the app to start others from (MainActivity with no fragment), after logging in. */
    static FragmentActivity host() throws Exception {
        AppHost.login();
        return AppHost.start(MainActivity.getIntent(app(), null, null));
    }

    /** Follows a module as a banner or a push does, and starts the screen it opens. */
    static MainActivity open(ActionRouter.Module module) throws Exception {
        // action() only asks for the screen; startNext then starts the MainActivity it asked for.
        ActionRouter.from(host(), module).action();
        return AppHost.startNext(MainActivity.class);
    }

    /** Waits until the app asks for an activity of the class and returns the intent, without starting it. */
    static Intent awaitIntent(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Takes started intents until the first match, dropping any that came before it.
                // Intents without a component never match. Intents after the match stay queued for
                // the next call.
                for (Intent i = AppHost.nextStarted(); i != null && found[0] == null; i = AppHost.nextStarted()) {
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    static void waitText(final Activity a, final String... wanted) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).containsAll(Arrays.asList(wanted));
            }
        });
    }

    /** The first shown text view with this text. */
    static TextView text(View v, String text) {
        // An invisible view hides its whole subtree. Since the search starts at the decor view, a
        // match is one whose every ancestor is VISIBLE.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = text(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    static View row(Activity a, String title) {
        View v = text(a.getWindow().getDecorView(), title);
        if (v == null) {
            throw new AssertionError("no row " + title + " in " + texts(a));
        }
        // Climbs to the direct child of the nearest RecyclerView or AbsListView
        // (ExpandableListView included). The text must therefore sit inside such a list.
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The names of the tasks a page's list holds, in order. */
    @SuppressWarnings("unchecked")
    static List<String> names(View page) {
        List<String> out = new ArrayList<>();
        // The list's adapter must be a BaseTaskAdapter whose data are Task objects.
        for (Object t : ((BaseTaskAdapter<Object>) ((RecyclerView) AppHost.find(page, RecyclerView.class)).getAdapter()).getData()) {
            out.add(((Task) t).name);
        }
        return out;
    }

    /** The text of a list's last row (its footer), bound as the list would. */
    @SuppressWarnings("unchecked")
    static String footer(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        int last = a.getItemCount() - 1;
        // A fresh holder is built and bound for the last position, so this works on a list that
        // has never been laid out.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(last));
        a.bindViewHolder(h, last);
        return ((TextView) h.itemView.findViewById(android.R.id.title)).getText().toString();
    }

    /** Each result group of the search list: its name and its tasks' names. */
    private static List<String> groups(SearchTaskActivity a) {
        ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(android.R.id.list)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            List<String> rows = new ArrayList<>();
            // The last child of each group is left out; only the others are read as tasks.
            for (int c = 0; c < ad.getChildrenCount(g) - 1; c++) {
                rows.add(((Task) ad.getChild(g, c)).name);
            }
            out.add(ad.getGroup(g) + rows.toString());
        }
        return out;
    }
}
