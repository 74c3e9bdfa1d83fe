package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.adapter.CountDownTimerListener;
import cn.cyvevo.app.ui.fragment.AnswerFragmentSupport;
import cn.cyvevo.app.ui.view.CountDownTextView;
import cn.cyvevo.app.utils.AppUtils;

/**
 * Quiz screen: the learning page first when "extra_learning" is set, otherwise the questions one by
 * one in R.id.frame_answer, under a header with the progress and the remaining time.
 */
public class AnswerActivity extends ToolBarActivity {

    /**
     * Returns true when it has consumed the back press (a fullscreen video was closed).
     */
    public interface OnBackPressListner {
        boolean onHandleBackPressed();
    }

    private Task mTask;
    private View mQuestionLayout;
    private TextView mProgressView;
    private CountDownTextView mTimerView;
    private OnBackPressListner mOnBackPressListner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.answer_activity);
        mTask = getIntent().getParcelableExtra(Task.TAG);
        // This returns before any view lookup, so mTimerView stays null. onDestroy checks for
        // that.
        if (mTask == null) {
            AppUtils.shortToast(getApplicationContext(), R.string.error_read_data);
            finish();
            return;
        }
        setTitle(mTask.name);
        mQuestionLayout = findViewById(R.id.question_layout);
        mProgressView = (TextView) findViewById(R.id.tv_progress);
        mTimerView = (CountDownTextView) findViewById(R.id.tv_timer);
        // The question sequence starts at index 0.
        replaceFragment(getIntent().getBooleanExtra("extra_learning", false)
                ? AnswerFragmentSupport.LearnFragment.newInstance(mTask)
                : AnswerFragmentSupport.QuestionFragment.newInstance(mTask, 0), R.id.frame_answer, false);
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null turns the check off.
     */
    public void setOnBackPressListner(OnBackPressListner l) {
        mOnBackPressListner = l;
    }

    /**
     * The question header; the timer starts from the task's live time the first time it is shown
     * and keeps running across the questions.
     */
    public void showQuestionLayout(boolean show) {
        mQuestionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mTimerView.startTimer(mTask.livetime);
        }
    }

    public void setCountDownTimerListner(CountDownTimerListener l) {
        mTimerView.setCountDownTimerListner(l);
    }

    public void setQuestionProgress(int current, int total) {
        // For example, question 3 of 10 shows "3/10".
        mProgressView.setText(current + "/" + total);
    }

    public void stopTimer() {
        mTimerView.stopTimer();
    }

    @Override
    public void onBackPressed() {
        // The listener gets the first chance. If it returns true, the press goes no further.
        if (mOnBackPressListner != null && mOnBackPressListner.onHandleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimerView != null) {
            // Also stopped here so that the countdown does not outlive the screen.
            mTimerView.stopTimer();
        }
    }
}
