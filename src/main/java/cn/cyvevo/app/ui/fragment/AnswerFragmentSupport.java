/*
 * Runs a task's answer flow inside AnswerActivity with two fragments: one shows the task's
 * learning page in a WebView, the other shows one quiz question at a time. The learning fragment
 * loads the page and can show embedded video full screen over the window decor. Its answer button
 * goes to ActionRouter, and the activity closes when the task can be done. The question fragment
 * parses the task content into questions, shows the one at its index with shuffled options, and
 * records each choice on the Task, which it passes on to the next fragment. At the last question
 * it submits all answers and shows the result.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.ShareInfo;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TaskQuestion;
import cn.cyvevo.app.ui.activity.AnswerActivity;
import cn.cyvevo.app.ui.activity.BaseActivity;
import cn.cyvevo.app.ui.adapter.CountDownTimerListener;
import cn.cyvevo.app.ui.dialog.LHBAnswerResultDialog;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBShareDialog;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.utils.SharePlatformUtil;
import cn.cyvevo.app.utils.StringUtils;
import cn.cyvevo.app.weex.activity.SimpleWeexActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holder for the two nested fragments; it has no state or behaviour of its own.
 */
public class AnswerFragmentSupport {


    /**
     * Shows the learning page for a task; the Task must arrive in the arguments under Task.TAG,
     * and the host must be an AnswerActivity, since onViewCreated casts to it.
     */
    public static class LearnFragment extends BaseFragment {
        private BaseActivity mActivity;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (BaseActivity) getActivity();
        }

        private ProgressBar mProgressBar;

        /**
         * Parcels the task under Task.TAG, the same key onViewCreated reads back.
         */
        public static LearnFragment newInstance(Task task) {
            LearnFragment fragment = new LearnFragment();

            Bundle args = new Bundle();
            args.putParcelable(Task.TAG, task);

            fragment.setArguments(args);
            return fragment;
        }

        private Task mTask;
        private WebView mWebView;
        private LHBButton mBtnAnswer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.answer_learn_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mTask = getArguments().getParcelable(Task.TAG);
            // Without a task nothing else is set up, so the WebView stays null and onDestroyView
            // skips destroying it.
            if (mTask == null) {
                AppUtils.shortToast(getApp(), R.string.error_read_data);
                return;
            }
            mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            // WebChromeClient reports progress from 0 to 100, so a maximum of 100 lets the value
            // be passed straight through.
            mProgressBar.setMax(100);
            mWebView = (WebView) view.findViewById(R.id.webview);
            WebSettings settings = mWebView.getSettings();
            // JavaScript and DOM storage are switched on for the learning page; LOAD_DEFAULT uses
            // cached content while it is still valid.
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            // Hides the on-screen zoom buttons, guarded to the newer API levels where the call
            // exists.
            if (Build.VERSION.SDK_INT > 11) {
                settings.setDisplayZoomControls(false);
            }
            // Remote debugging of page content is turned on only for debuggable builds on API 19
            // and up, where setWebContentsDebuggingEnabled is available.
            if (Build.VERSION.SDK_INT >= 19
                    && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            mWebView.setWebViewClient(webViewClient);
            // The chrome client is kept in a field so the back-press listener can call
            // onHideCustomView on it.
            mWebView.setWebChromeClient(mWebChromeClient = new LHBWebChromeClient());
            final AnswerActivity activity = ((AnswerActivity) getActivity());
            activity.showQuestionLayout(false);
            ((AnswerActivity) getActivity()).setOnBackPressListner(new AnswerActivity.OnBackPressListner() {
                @Override
                public boolean onHandleBackPressed() {
                    if (mCustomView != null) {
                        mWebChromeClient.onHideCustomView();
                        return true;
                    }
                    return false;
                }
            });
            // Needed for onCreateOptionsMenu to run and add the share item.
            setHasOptionsMenu(true);
            mBtnAnswer = (LHBButton) view.findViewById(android.R.id.button1);
            mBtnAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ActionRouter decides whether the task can be done; if so the activity
                    // closes, otherwise the button is disabled so it cannot be pressed again.
                    ActionRouter.from(activity).setCallBack(new ActionRouter.CallBack() {
                        @Override
                        public void onResult(boolean canDo) {
                            if (canDo) {
                                activity.finish();
                            } else
                                mBtnAnswer.setEnabled(false);
                        }
                    }).doTask(mTask);
                }
            });
            // Loading starts last, after both clients are set, so page and progress events reach
            // the progress bar.
            mWebView.loadUrl(UrlBuilder.getLearningUrl(mTask.task_id));
        }

        /**
         * Menu item id for the share action, used both when building the menu and when handling
         * the selection.
         */
        private static final int MNU_SHARE_LEARNING = 100;

        private View mCustomView; // 自定义view（可能是个全屏播放的view）
        private WebChromeClient.CustomViewCallback mCustomViewCallback; // 自定义view的回调
        /**
         * Below API 11 this holds the window layout flags instead, and onHideCustomView writes
         * them back into lp.flags.
         */
        private int mOriginalSystemUiVisibility; // 原来的的系统ui可见性
        private int mOriginalOrientation; // 原来的横竖屏状态

        /**
         * Puts the page's full-screen view (such as video) on top of the window decor and restores
         * the earlier window state when it is hidden; as a MediaPlayer listener it closes the
         * full-screen view when a VideoView finishes.
         */
        private class LHBWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Drives the top progress bar; onPageStarted and onPageFinished show and hide it.
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one is already up closes the current one and returns
                // without showing the new view.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                // Saves the current UI visibility, or the window flags before API 11, so
                // onHideCustomView can restore what was there.
                if (Build.VERSION.SDK_INT >= 11) {
                    mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView()
                            .getSystemUiVisibility();
                } else {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    mOriginalSystemUiVisibility = lp.flags;
                }
                // When the full-screen view wraps a focused VideoView, this client listens for its
                // end so that playback completion leaves full screen.
                if (view instanceof FrameLayout) {
                    View tmp = ((FrameLayout) view).getFocusedChild();
                    if (tmp instanceof VideoView) {
                        VideoView childVideoView = (VideoView) tmp;
                        childVideoView.setOnPreparedListener(this);
                        childVideoView.setOnCompletionListener(this);
                        childVideoView.setOnErrorListener(this);

                    }
                }
                // Orientation is saved before landscape is forced below, for the same restore
                // step.
                mOriginalOrientation = getActivity().getRequestedOrientation();
                mCustomViewCallback = callback;
                FrameLayout decor = (FrameLayout) getActivity().getWindow()
                        .getDecorView();
                // -1, -1 are MATCH_PARENT, so the view covers the whole decor, above the activity
                // content.
                decor.addView(mCustomView, new FrameLayout.LayoutParams(-1, -1));
                if (Build.VERSION.SDK_INT >= 11) {
                    // Hides the status and navigation bars; the LAYOUT flags keep the layout from
                    // jumping when the bars come and go.
                    getActivity().getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    // Older devices get full screen through window flags and also keep the screen
                    // on during playback.
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(lp);
                }
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }

            @Override
            public void onHideCustomView() {
                // Returns at once when nothing is shown, which lets the back-press listener and
                // onCompletion call it freely.
                if (mCustomView == null) {
                    return;
                }
                FrameLayout decor = (FrameLayout) getActivity().getWindow()
                        .getDecorView();
                decor.removeView(mCustomView);
                mCustomView = null;
                if (Build.VERSION.SDK_INT >= 11) {
                    getActivity().getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(mOriginalSystemUiVisibility);
                } else {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.flags = mOriginalSystemUiVisibility;
                    getActivity().getWindow().setAttributes(lp);
                }
                getActivity().setRequestedOrientation(mOriginalOrientation);
                // After the saved orientation is restored, the WebView is told the custom view is
                // gone; the callback is then cleared so it is not called twice.
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }

            @Override
            public void onPrepared(MediaPlayer mp) {

            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled, so the player's default error
                // handling runs.
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback end returns from full screen to the page.
                onHideCustomView();
            }
        }

        private WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public final void onPageFinished(WebView webView, String url) {

                super.onPageFinished(webView, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A page error clears the activity's progress indicator.
                mActivity.showProgress(false);

            }
        };

        private LHBWebChromeClient mWebChromeClient;

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case MNU_SHARE_LEARNING:
                    // Shares the learning page with the task name as both title and text, a share
                    // URL built from the task and the current user's id, and the task thumbnail.
                    LHBShareDialog.build(SharePlatformUtil.SharePlatformInfo.newWebPageInfo(mTask.name, mTask.name, UrlBuilder.getLearningShareUrl(mTask, getApp().getExpData().user_id), mTask.getThumbUrl()))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show(mActivity.getSupportFragmentManager());
                    break;
            }
            return false;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Clearing first drops any items already in the menu, so only the share icon remains,
            // always shown as an action and with an empty title.
            menu.clear();
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MNU_SHARE_LEARNING, Menu.NONE, "")
                    .setIcon(R.drawable.ic_share), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cancels pending requests tagged with the answer task kind, then destroys the WebView
            // and nulls it so a second call does nothing.
            api.cancelAll(Task.TaskKind.ANSWER.value);
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
        }
    }

    /**
     * Shows one question of a task; moving on creates a new instance for each question, and the
     * host must be an AnswerActivity.
     */
    public static class QuestionFragment extends BaseFragment {

        /**
         * 1-based position of the shown question, e.g. index 0 gives 1; compared with mTotal to
         * detect the last question.
         */
        private int mCurrProgess;

        /**
         * progess is the 0-based index of the question to show.
         */
        public static QuestionFragment newInstance(Task task, int progess) {
            QuestionFragment fragment = new QuestionFragment();

            Bundle args = new Bundle();
            args.putParcelable(Task.class.getSimpleName(), task);
            args.putInt("extra_index", progess); //指定当前进度

            fragment.setArguments(args);
            return fragment;
        }

        private RadioGroup mRadioGroup;
        private NetworkImageView mIvPhoto;
        private Button mBtnAction;
        private AnswerActivity mActivity;
        private Task mTask;
        private TextView mTvTitle;
        /**
         * Created on the first successful submit and kept, so the result is shown once.
         */
        private LHBAnswerResultDialog mResultDialog;
        private PrefUtil mPref;

        /**
         * 0-based question index from the arguments, 0 when absent.
         */
        private int mIndex;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mIndex = getArguments().getInt("extra_index", 0);

            mActivity = ((AnswerActivity) getActivity());
            mTask = getArguments().getParcelable(Task.TAG);
            mPref = PrefUtil.get(mActivity);
            // Without question content the form cannot be built, so the activity is closed rather
            // than left empty.
            if (mTask.content == null) {
                AppUtils.shortToast(mActivity, R.string.error_read_data);
                mActivity.finish();
                return;
            }
            mTvTitle = (TextView) view.findViewById(android.R.id.title);
            mIvPhoto = (NetworkImageView) view.findViewById(android.R.id.icon);
            mIvPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mIvPhoto.setDefaultImageResId(R.drawable.bg_default_250);
            mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
            mBtnAction = (Button) view.findViewById(R.id.btn_submit);
            // When the activity's countdown ends, the submit button shows the time-up text and is
            // disabled.
            mActivity.setCountDownTimerListner(new CountDownTimerListener() {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    //显示不可点击的按钮
                    mBtnAction.setText(R.string.task_timeup);
                    mBtnAction.setEnabled(false);
                }
            });
            mActivity.showQuestionLayout(true);

            // The anonymous TypeToken subclass keeps the List<TaskQuestion> type so Gson can build
            // typed elements.
            Type listType = new TypeToken<List<TaskQuestion>>() {
            }.getType();
            Gson gson = new Gson();

            // content is serialised back to JSON and parsed again, which turns whatever structure
            // it holds into TaskQuestion objects.
            List<TaskQuestion> question = gson.fromJson(gson.toJson(mTask.content), listType);
            if (!question.isEmpty()) {
                // mIndex must be below the list size, or get throws.
                final TaskQuestion item = question.get(mIndex);
                mCurrProgess = mIndex + 1;
                // For index 1 of a five-question list this reports 2 of 5; mTotal is stored here
                // for the last-question checks.
                mActivity.setQuestionProgress(mCurrProgess, mTotal = question.size());

                if (!TextUtils.isEmpty(item.title)) {
                    mTvTitle.setText(item.title);
                }
                // Only the first image is shown; img must not be null.
                if (!item.img.isEmpty()) {
                    mIvPhoto.setImageUrl(item.img.get(0), api.getImageLoader());
                }
                int i = 0;
                Iterator<HashMap<String, String>> askIterator = item.ask.iterator();
                // Reorders the options in place; the option key stored as the tag, not its
                // position, identifies the answer, so the order does not change what is submitted.
                Collections.shuffle(item.ask);
                // Each map in ask yields one radio button per entry; i advances once per map, so
                // entries of one map share an id and a letter.
                while (askIterator.hasNext()) {
                    HashMap<String, String> next = askIterator.next();
                    for (Map.Entry<String, String> entry : next.entrySet()) {
                        RadioButton rb = new RadioButton(getActivity());
                        // 10 dip in pixels, e.g. 20 px at density 2.0, used for the left padding,
                        // the drawable padding and the top margin.
                        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        rb.setPadding(dp, 0, 0, 0);//---left
                        rb.setCompoundDrawablePadding(dp);
                        rb.setButtonDrawable(R.drawable.selector_radio);
                        rb.setTextColor(getResources().getColor(R.color.gray_484848));
                        // One LayoutParams instance is reused for every button, so all get the
                        // same margin.
                        layoutParams.topMargin = dp;
                        rb.setId(i);
                        rb.setTag(entry.getKey());
                        // Prefixes a letter from the counter: 65 is 'A', so i = 0 gives "A、" and i
                        // = 1 gives "B、".
                        rb.setText("" + (char) (65 + i) + "、" + entry.getValue());
                        rb.setLayoutParams(layoutParams);
                        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Only the newly checked button records its key against the
                                // question id; the uncheck event of the previous choice is
                                // ignored.
                                if (isChecked) {
                                    mTask.addAnswer(item.id, (String) buttonView.getTag());
                                }
                            }
                        });
                        mRadioGroup.addView(rb);
                    }
                    i++;
                }
                // Any selection enables the button, which starts disabled so a question cannot be
                // passed unanswered.
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mBtnAction.setEnabled(true);
                    }
                });
                mBtnAction.setEnabled(false);
                // The last question, where progress equals total, shows finish; the others show
                // next.
                mBtnAction.setText(mCurrProgess == mTotal ? R.string.answer_finish : R.string.next);

                mBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the first question a non-empty demo message opens a dialog and its
                        // buttons carry on; with no message the action runs at once. On later
                        // questions the demo check is skipped by short-circuit.
                        if (mCurrProgess != 1 || !showDemoDialogOrDoNext(mTask.demomsg)) {
                            mOnActionClickListener.onClick(v);
                        }
                    }
                });
            }
            ((BaseActivity) getActivity()).showGuideFirstTime(new int[]{0, R.drawable.bg_guide_answer, 0});
        }

        /**
         * Set when the pass button starts the recommend flow, so the result dialog's dismiss does
         * not also press back; cleared on each submit.
         */
        boolean recommendClicked;

        private View.OnClickListener mOnActionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last question submits, possibly after a prompt. Otherwise this fragment is
                // replaced by the next one; mCurrProgess already equals the next 0-based index,
                // e.g. 1 after index 0.
                if (mCurrProgess == mTotal) {
                    // The prompt shows only when the task has one and the user has not turned it
                    // off.
                    if (!TextUtils.isEmpty(mTask.prompt) && mPref.getObtainMoneyPrompt()) {
                        final LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                        dialog.setTitle(R.string.answer_demo_title);
                        String bottomTips = getString(R.string.answer_demo_tips_bottom);
                        String txt = new StringBuilder(mTask.prompt).append("\n").append(bottomTips).toString();
                        dialog.setMessage(StringUtils.getSpannable(getActivity(), R.style.LHBTextView_Small_LightGray, txt, bottomTips));
                        dialog.setPositiveButton(R.string.iknow, null);
                        // The not-show button turns the prompt off for later tasks; submitting is
                        // left to the dismiss listener.
                        dialog.setNegativeButton(R.string.notshow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPref.setObtainMoneyPrompt(false);
                            }
                        });
                        // Not cancelable, so back presses and outside touches do not close it;
                        // only its buttons do.
                        dialog.setCancelable(false);
                        dialog.show(getActivity().getSupportFragmentManager());
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                commitAnswer();
                            }
                        });

                    } else {
                        commitAnswer();
                    }

                } else {
                    replaceFragment(newInstance(mTask, mCurrProgess), R.id.frame_answer);
                }
            }
        };

        private void commitAnswer() {
            recommendClicked = false;
            // Sends all answers collected on the task as JSON, behind a progress dialog that
            // cannot be cancelled.
            api.showProgressDlg(getActivity(), R.string.operating, false).submitAnswer(mTask, new Gson().toJson(mTask.getAnswers()), new Response.Listener<TaskQuestion>() {
                @Override
                public void onResponse(final TaskQuestion question) {
                    // On success other screens are told to reload, the button and timer stop, and
                    // the result dialog opens.
                    if (question.success()) {
                        SimpleWeexActivity.sendReloadBroadCast(mActivity);
                        mBtnAction.setEnabled(false);
                        mActivity.stopTimer();
                        // Only the first successful response builds and shows the dialog; a later
                        // one stops here.
                        if (mResultDialog == null) {
                            mResultDialog = LHBAnswerResultDialog.build();
                            mResultDialog.setInfo(mTask.getScoreName(getContext()), question.isPassed(), question.tiptype_id, question.tip, question.score, question.tiptype_recommend, question.tip_recommend, question.msg);
                            // Closing the result dialog goes back, unless the recommend flow has
                            // taken over.
                            mResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!recommendClicked) {
                                        mActivity.onBackPressed();
                                    }
                                }
                            });
                            mResultDialog.setOnButtonClickListner(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passed: start recommending to friends and go back from that
                                    // dialog's button. Failed: mark the task as not passed and
                                    // reopen the answer screen in learning mode with the task,
                                    // closing this one.
                                    if (question.isPassed()) {
                                        recommendClicked = true;
                                        SharePlatformUtil.recommendToFriend(getActivity(), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mActivity.onBackPressed();
                                            }
                                        });
                                    } else {
                                        mTask.status = Task.Status.NOT_PASS.ordinal();
                                        final Intent intent = new Intent(getActivity(), AnswerActivity.class);
                                        intent.putExtra("extra_learning", true);//需要学习
                                        intent.putExtra(Task.TAG, mTask);
                                        getActivity().startActivity(intent);
                                        mActivity.finish();
                                    }
                                }
                            });
                            mResultDialog.show(mActivity.getSupportFragmentManager());
                        }
                    } else {
                        // A failed submit also stops the button and timer, and the server's
                        // message is shown.
                        mBtnAction.setEnabled(false);
                        mActivity.stopTimer();
                        AppUtils.shortToast(getApp(), question.errMsg);
                    }
                }
            });
        }

        /**
         * Number of questions, set in onViewCreated; it stays 0 when the parsed list is empty.
         */
        private int mTotal;
        private RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View baseView = inflater.inflate(R.layout.answer_question_fragment, container, false);
            return baseView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cancels requests tagged for finishing a task and for sharing once the view is gone.
            api.cancelAll("finishTask");
            api.cancelAll(ShareInfo.TAG);
        }

        /**
         * Returns true when a demo dialog was shown, so the caller must not carry on because the
         * dialog's buttons do that; false means there was no message and the caller goes on.
         */
        private boolean showDemoDialogOrDoNext(String demoMsg) {
            boolean hasDemoMsg = false;
            if (!TextUtils.isEmpty(demoMsg)) {
                hasDemoMsg = true;
                final LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                dialog.setMessage(demoMsg);

                // Verification is offered only to stockists whose certification is not under
                // review.
                boolean showValid = !getApp().getExpData().isCertVAuditing();
                boolean isStockist = getApp().getExpData().isStockist();
                final boolean needValid = showValid && isStockist;

                dialog.setPositiveButton(needValid ? R.string.valid_rightnow : R.string.iknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Verify-now opens the beginner task screen and closes this one; the plain
                        // button runs the normal action.
                        if (needValid) {
                            IntentBuilder.from(getActivity()).getBeginnerTaskIntent().startActivity();
                            getActivity().finish();
                        } else {
                            mOnActionClickListener.onClick(null);
                        }
                    }
                });
                if (needValid) {
                    // With the verify option there is also a continue button that goes on without
                    // verifying.
                    dialog.setNegativeButton(R.string.continue_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mOnActionClickListener.onClick(null);
                        }
                    });
                }
                dialog.show(getActivity().getSupportFragmentManager());
            }
            return hasDemoMsg;
        }
    }

}
