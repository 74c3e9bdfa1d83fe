/*
 * A web page screen that exposes a JavaScript object named "android" to its page. Through it, the
 * page can start a new reward flow (execReward) or read the user's ExpData as JSON (getUserInfo).
 * Every time the screen pauses, it broadcasts its RewardInfo locally under "action_reward_result".
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.IntentBuilder;

import com.google.gson.Gson;

public class RewardAgainActivity extends LHBWebView {

    private RewardInfo mRewardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWebView().addJavascriptInterface(new JavaScriptInterface(), "android");
        // Bypasses the WebView cache so the page is always loaded fresh.
        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setTitle(R.string.reward_title);
        mRewardInfo = getIntent().getParcelableExtra(RewardInfo.TAG);
        if (mRewardInfo == null) {
            AppUtils.shortToast(this, R.string.error_read_data);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent("action_reward_result");
        intent.putExtra(RewardInfo.TAG, mRewardInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private final class JavaScriptInterface {

        @JavascriptInterface
        public void execReward() {
            // Called from page script on the WebView's bridge thread. Only the identifying fields
            // are copied, so the new RewardInfo carries no amount from the earlier reward.
            RewardInfo rewardInfo = new RewardInfo(mRewardInfo.tid, mRewardInfo.userTasklogId, mRewardInfo.toUserId,
                    mRewardInfo.toUserName);
            IntentBuilder.from(RewardAgainActivity.this).getRewardIntent(rewardInfo).startActivity();
            finish();
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns an empty string rather than null when no ExpData is available, so the page
            // always receives a string.
            String jsonStr = "";
            ExpData expData = getExpData();
            if (expData != null) {
                Gson jsonBuilder = new Gson();
                jsonStr = jsonBuilder.toJson(expData);
            }
            return jsonStr;
        }
    }
}
