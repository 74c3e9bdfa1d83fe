package cn.cyvevo.app;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.AnswerActivity;
import cn.cyvevo.app.ui.activity.LHBWebView;
import cn.cyvevo.app.ui.dialog.LHBAnswerResultDialog;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBProgressDialog;
import cn.cyvevo.app.ui.dialog.LHBRegGuideDialog;
import cn.cyvevo.app.utils.ActionRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task dispatcher, the quiz and the answer competition. */
public class DoTaskTest extends AppTest {

    /** A quiz ad goes through doTask to the questions; right answers show the passed result with the reward, paid into the wallet. */
    @Test
    public void quizAnsweredRightShowsPassedResult() throws Exception {
        AppHost.login();
        // Unlike competitionOpensQuizPage, which passes Task.Type.ANSWER_COMPETITION.value as the
        // last value, this route passes 1005 and ends in AnswerActivity rather than the web quiz
        // page.
        route(host(), "QUESTION", 201, 2, 1005);
        AnswerActivity quiz = AppHost.startNext(AnswerActivity.class);
        answer(quiz, "A");
        answer(quiz, "B");
        List<String> result = AppHost.texts(result(quiz).getView());
        assertTrue(result.toString(), result.contains("2.0元"));
        assertTrue(result.toString(), result.get(1).startsWith(quiz.getString(R.string.answer_correct)));
        // The reward shown as 2.0元 is 200 in the wallet's units, added to the 12800 the wallet
        // holds after login.
        assertEquals(12800 + 200, LookOnRewardTest.balances().wallet);
    }

    /** A wrong answer shows the server's message; its button opens the learning page, whose answer button starts the quiz again. */
    @Test
    public void wrongAnswerLeadsBackToLearning() throws Exception {
        AppHost.login();
        ActionRouter.from(host()).doTask(new Task(201, Task.TaskKind.ANSWER.value, 0));
        AnswerActivity quiz = AppHost.startNext(AnswerActivity.class);
        // These are the same two questions as in the passing test, answered in the other order, so
        // at least one answer is wrong.
        answer(quiz, "B");
        answer(quiz, "A");
        View wrong = result(quiz).getView();
        assertTrue(AppHost.texts(wrong).contains("有题目答错了，再学习一下吧"));
        // On the wrong-answer result, button1 finishes the quiz and starts the learning page.
        wrong.findViewById(android.R.id.button1).performClick();
        assertTrue(quiz.isFinishing());
        AnswerActivity learn = AppHost.startNext(AnswerActivity.class);
        assertTrue(learn.getIntent().getBooleanExtra("extra_learning", false));
        assertEquals(UrlBuilder.getLearningUrl(201), shadowOf((android.webkit.WebView) learn.findViewById(R.id.webview)).getLastLoadedUrl());
        learn.findViewById(android.R.id.button1).performClick();
        // The default is true, so this fails if the extra is missing, not only if it is true.
        assertFalse(AppHost.startNext(AnswerActivity.class).getIntent().getBooleanExtra("extra_learning", true));
        assertTrue(learn.isFinishing());
    }

    /** An unregistered user gets the register guide and no task screen. */
    @Test
    public void unregisteredUserIsAskedToRegister() throws Exception {
        AppHost.login();
        // Setting userstage_id to 0 is what makes this logged-in user unregistered for doTask.
        AppHost.app().getExpData().userstage_id = 0;
        FragmentActivity host = host();
        ActionRouter.from(host).doTask(new Task(201, Task.TaskKind.ANSWER.value, 0));
        // Settling first gives a dialog or an activity start time to happen, so the checks below
        // do not pass before the router has acted.
        AppHost.settle(300);
        assertTrue(dialog(host) instanceof LHBRegGuideDialog);
        assertNull(AppHost.nextStarted());
    }

    /** errCode 20054 asks to agree, and agreeing opens the quiz, whose points are stored once passed; errCode 10021 shows the forced update. */
    @Test
    public void doTaskServerErrors() throws Exception {
        AppHost.login();
        final FragmentActivity host = host();
        // Task 202 is the one answered with errCode 20054, which leads to the agree dialog.
        ActionRouter.from(host).doTask(new Task(202, Task.TaskKind.ANSWER.value, 0));
        AppHost.waitFor(() -> dialog(host) != null);
        LHBNewAlertDialog agree = dialog(host);
        assertTrue(AppHost.texts(agree.getView()).contains("参加本次答题将使用一张答题券，是否继续？"));
        agree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AnswerActivity quiz = AppHost.startNext(AnswerActivity.class);
        assertEquals(202, ((Task) quiz.getIntent().getParcelableExtra(Task.TAG)).task_id);
        answer(quiz, "A");
        result(quiz);
        // The 560 points after login grow by the 50 this quiz pays once it is passed.
        assertEquals(560 + 50, AppHost.points());

        // A fresh host keeps the first host's agree dialog from being found here.
        final FragmentActivity other = host();
        ActionRouter.from(other).doTask(new Task(203, Task.TaskKind.ANSWER.value, 0));
        AppHost.waitFor(() -> dialog(other) != null);
        List<String> update = AppHost.texts(dialog(other).getView());
        assertTrue(update.toString(), update.contains(other.getString(R.string.setting_app_update)));
        assertTrue(update.toString(), update.contains("此任务需要新版本，请升级后再参加"));
    }

    /** A competition ad opens the quiz page directly, without doTask's agreement step. */
    @Test
    public void competitionOpensQuizPage() throws Exception {
        AppHost.login();
        FragmentActivity host = host();
        route(host, "QUESTION", 202, 2, Task.Type.ANSWER_COMPETITION.value);
        LHBWebView page = AppHost.startNext(LHBWebView.class);
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("/quiz.html?tid=202&android=1&type=1217&kind=2"));
        AppHost.settle(300);
        // Task 202 gets an agree dialog through doTask, so its absence shows this route skipped
        // doTask.
        assertNull(dialog(host));
    }

    /**
     * Each call builds a new, fully set-up activity, so dialogs and started activities found
     * through it belong to this host only.
     */
    static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Follows a module with a task, as a banner, a push or a web page hands it to the router. */
    static void route(FragmentActivity host, String module, int taskId, int kind, int kind2) {
        ActionRouter.from(host, new Ad(module, "", "", taskId, kind, 0, 0, kind2, 0)).action();
    }

    /** Checks the option whose answer key is given and presses the question's button. */
    private static void answer(AnswerActivity quiz, String key) {
        AppHost.idleFor(100);
        View page = quiz.findViewById(R.id.frame_answer);
        RadioGroup group = page.findViewById(R.id.radioGroup1);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Options are matched by their view tag, not by their position or text.
            if (key.equals(group.getChildAt(i).getTag())) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
        View submit = page.findViewById(R.id.btn_submit);
        // The message names the button text, so a failure shows which button was disabled.
        assertTrue(((android.widget.TextView) submit).getText() + " disabled", submit.isEnabled());
        submit.performClick();
        AppHost.idleFor(100);
    }

    /** Closes the reward prompt shown before the answers go, then waits for the result dialog. */
    private static LHBNewAlertDialog result(final AnswerActivity quiz) throws Exception {
        // The answers go only after this prompt is accepted; without the click the result dialog
        // never shows.
        dialog(quiz).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reward prompt is also an LHBNewAlertDialog, so this waits for the result type
        // specifically.
        AppHost.waitFor(() -> dialog(quiz) instanceof LHBAnswerResultDialog);
        return dialog(quiz);
    }

    /** The topmost app dialog the activity shows, or null. */
    static LHBNewAlertDialog dialog(FragmentActivity a) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        // Walking from the end returns the most recently added dialog first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Progress dialogs are skipped so a loading spinner is never returned, and fragments
            // that are no longer added are skipped so a dismissed dialog is not returned.
            if (fragments.get(i) instanceof LHBNewAlertDialog && !(fragments.get(i) instanceof LHBProgressDialog)
                    && fragments.get(i).isAdded()) {
                return (LHBNewAlertDialog) fragments.get(i);
            }
        }
        return null;
    }
}
