/*
 * Shows a task's web page and bridges it to native features. The activity reads a Task from the
 * intent. For ticket tasks it builds the look or detail URL from the task and the ExpData user
 * info; when both are allowed, two radio buttons switch between them. Page scripts reach the
 * JavaScriptInterface under the name "android" to get user info, start an image upload, set the
 * share info or open the reward screen. Reward results come back as a local broadcast and are
 * pushed into the page with refreshReward. A picked image returns through onActivityResult, is
 * uploaded, and the page is then told to run setImg().
 */
package cn.cyvevo.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.CameraUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.SharePlatformUtil;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LookOnActivity extends LHBWebView implements LHBWebView.WebClientEventListener {

    /**
     * Used both to register the receiver and as the action a sender must use, so the two sides
     * have to keep this exact string.
     */
    public static final String ACTION_REWARD_RESULT = "action_reward_result";
    private Task mTask;
    private RadioButton detailRadioButton;
    /**
     * True when the task's first-level category is the ticket kind; only then does initViews load
     * a URL itself.
     */
    private boolean mIsTickets;
    /**
     * Chosen in initViews or by the radio listener and read later by bindShareInfo, so the shared
     * link follows whichever page is currently selected.
     */
    private String mShareBaseUrl;
    private RadioButton lookRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Added before any loadUrl so that page scripts can find window.android from the first
        // load onward.
        getWebView().addJavascriptInterface(new JavaScriptInterface(), "android");
        // Disabling the cache makes every load, including each radio switch, fetch the page again.
        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mTask = getIntent().getParcelableExtra(Task.TAG);

        // Without a task the activity closes, and the receiver registration at the end of this
        // method is skipped.
        if (mTask == null) {
            AppUtils.shortToast(this, R.string.error_read_data);
            finish();
        } else {
            mIsTickets = mTask.categorylevel1_id == Task.TaskKind.TICKET.value;
            showShareMenu(true);
            setTitle(mTask.name);

            if (mIsTickets) {
                final ExpData expData = getExpData();
                // listtag is compared with enum ordinals, so the order of ListTagStatus has to
                // match the values in the task data.
                final boolean bothLookAndDetail = mTask.listtag == Task.ListTagStatus.BOTH.ordinal();

                if (bothLookAndDetail) {
                    final View view = View.inflate(this, R.layout.two_radiobuttons_title, null);
                    setCustomView(view);
                    lookRadioButton = (RadioButton) findViewById(R.id.lookRadioButton);
                    // A checked look button selects the look page, and an unchecked one selects
                    // the detail page. Either way the listener resets the share base, rebuilds
                    // mUrl and reloads the page.
                    lookRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mShareBaseUrl = isChecked ? UrlBuilder.URL_LOOK_SHARE_TICKETS : UrlBuilder.URL_LOOK_SHARE_TICKETS_DETAIL;
                            getWebView().loadUrl(mUrl = UrlBuilder.buildLookUrl(mShareBaseUrl, mTask, String.valueOf(expData.user_id), mTask.logid, expData.name));
                        }
                    });

                    // The initial load happens inside the listener, so this call has to come after
                    // setOnCheckedChangeListener.
                    lookRadioButton.setChecked(true);

                } else {
                    // In single-page mode, a listtag equal to LOOK shows the look page and any
                    // other value shows the detail page.
                    final boolean look = mTask.listtag == Task.ListTagStatus.LOOK.ordinal();
                    mShareBaseUrl = look ? UrlBuilder.URL_LOOK_SHARE_TICKETS : UrlBuilder.URL_LOOK_SHARE_TICKETS_DETAIL;

                    if (!look) {
                        //只有验券才设置到这里
                        setTitle(R.string.ticket_detail);
                    }
                    getWebView().loadUrl(mUrl = UrlBuilder.buildLookUrl(mShareBaseUrl, mTask, String.valueOf(expData.user_id), mTask.logid, expData.name));
                }
            } else {
                // Other task kinds only set the share base here; this class loads no URL for them.
                mShareBaseUrl = UrlBuilder.URL_LOOK_SHARE_JOBS;
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_REWARD_RESULT));
        }
    }

    /**
     * Formats the reward as a JavaScript call. For example, userTasklogId 12 and looktip_sum 5
     * give "refreshReward(12,5)". The values are turned into strings first so that MessageFormat
     * cannot add digit grouping such as "1,234", which would break the call's arguments.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final RewardInfo rewardInfo = intent.getParcelableExtra(RewardInfo.TAG);
            if (rewardInfo != null) {
                //刷新福利包
                final String funJs = MessageFormat.format("refreshReward({0},{1})", String.valueOf(rewardInfo.userTasklogId), String.valueOf(rewardInfo.looktip_sum));
                runJavaScript(funJs);
            }
        }
    };

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Methods exposed to page scripts. WebView calls them on its own bridge thread, not on the UI
     * thread.
     */
    private final class JavaScriptInterface {

        /**
         * 为js提供效验券参数
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Serializes ExpData with Gson and adds container_id. When ExpData is null, the empty
            // string fails to parse and the JSONException is caught, so the page receives "".
            final String jsonString = null != getExpData() ? new Gson().toJson(getExpData()) : "";
            String result = "";

            try {
                final JSONObject obj = new JSONObject(jsonString);
                obj.put("container_id", mTask.src_container_id);
                result = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyLog.d(this, "getUserInfo:" + result);
            return result;
        }

        @JavascriptInterface
        public void uploadWallImage() {
            MyLog.d(this, "uploadWallImage:");
            // Request code 3 must match the case handled in onActivityResult.
            IntentBuilder.from(LookOnActivity.this).getUploadImageIntent().startActivityForResult(3);
        }

        @JavascriptInterface
        public void bindShareInfo(String title, String summary) {
            // The share link is built from the current mShareBaseUrl and stored with the page's
            // title and summary in the inherited mSharePlatformInfo.
            final String url = UrlBuilder.getShareUrl(mShareBaseUrl, mTask);
            mSharePlatformInfo = SharePlatformUtil.SharePlatformInfo.newWebPageInfo(title, summary, url, mTask.getThumbUrl());
            MyLog.d(this, "bindShareInfo mUrl:" + url);
            MyLog.d(this, "bindShareInfo name:" + title + " summary：" + summary);
        }

        @JavascriptInterface
        public void execReward(String userTasklogId, String toUserId, String toUserName) {
            // The ids arrive from JavaScript as strings; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            RewardInfo rewardInfo = new RewardInfo(mTask.task_id, Integer.parseInt(userTasklogId), Integer.parseInt(toUserId), toUserName);
            IntentBuilder.from(LookOnActivity.this).getRewardIntent(rewardInfo).startActivity();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    //上传截图
                    final Uri uri = data.getData();
                    // The picked Uri is turned into a file on the task. When that gives null,
                    // nothing is uploaded.
                    mTask.photo = CameraUtils.getFileFromUri(this, uri);
                    if (mTask.photo != null) {
                        // Uploads with a progress dialog. On success the page runs setImg() to
                        // show the image; otherwise the server's errMsg is shown as a toast.
                        api.showProgressDlg(this, R.string.operating, false).submitLookOnBackImage(mTask, new Response.Listener<RewardInfo>() {
                            @Override
                            public void onResponse(RewardInfo response) {
                                if (response.success()) {
                                    runJavaScript("setImg()");
                                } else {
                                    AppUtils.shortToast(getApp(), response.errMsg);
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of using the default back handling.
        finish();
    }
}
