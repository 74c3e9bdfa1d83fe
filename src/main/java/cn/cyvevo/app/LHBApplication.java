/*
 * Sets up the application when it starts: it initializes the LeCloud proxy and the Weex engine
 * with image and debug adapters, then registers custom Weex components and modules by tag name. It
 * also keeps a list of activities that exit() finishes before killing the process, and caches user
 * data loaded from preferences. It registers Tencent XG push, and can send a message through Api
 * once registration succeeds. registerXGPush stores the send flag that the shared callback reads
 * later, so the flag from the most recent call applies.
 */
package cn.cyvevo.app;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.weex.adapter.ImageAdapter;
import cn.cyvevo.app.weex.adapter.PlayDebugAdapter;
import cn.cyvevo.app.weex.components.RichText;
import cn.cyvevo.app.weex.components.ViewPagerView;
import cn.cyvevo.app.weex.components.WeexSmallRatingBar;
import cn.cyvevo.app.weex.modules.ApiModule;
import cn.cyvevo.app.weex.modules.EventModule;
import cn.cyvevo.app.weex.modules.NavigatorModule;
import cn.cyvevo.app.weex.modules.UIModule;

import com.android.volley.Response;
import com.letv.proxy.LeCloudProxy;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class LHBApplication extends Application {

    /**
     * Activities appear here only when they call addActivity and leave only through
     * removeActivity; exit() finishes whatever is still listed.
     */
    private List<Activity> mList = new LinkedList<>();
    /**
     * Stays null until getExpData first runs, and logout() returns false while it is null.
     */
    private ExpData mExpData;
    private boolean mSendXGMessage;
    /**
     * Both registration paths share this callback; onSuccess reads mSendXGMessage when it runs,
     * not when registration started.
     */
    private XGIOperateCallback mXgiOperateCallback = new XGIOperateCallback() {
        @Override
        public void onSuccess(Object o, int i) {
            if (o != null)
                MyLog.d(this, "registerXGPush XGIOperateCallback onSuccess:" + o.toString());
            if (mSendXGMessage)
                Api.get(LHBApplication.this).sendXGMessage(new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result response) {
                        Log.i(this.getClass().getSimpleName(), "registerXGPush sendXGMessage:" + response.toString());
                    }
                });

        }

        @Override
        public void onFail(Object o, int i, String s) {
            MyLog.d(this, "registerXGPush XGIOperateCallback onFail:errmsg:" + s + " errCode:" + i);
        }
    };

    public ExpData getExpData() {
        // After the first load from preferences, every call returns the same cached object.
        if (mExpData == null) {
            mExpData = PrefUtil.get(this).getExpData();
        }
        return mExpData;
    }

    public String registerXGPush(boolean sendXGMessage) {
        // A user_id of 0 means no logged-in user, so registration falls back to the call without
        // an alias.
        int uid = getExpData().user_id;
        mSendXGMessage = sendXGMessage;
        if (uid != 0) {
            // For example, uid 42 gives the alias "user_id_42".
            StringBuilder alias = new StringBuilder("user_id").append("_").append(uid);
            try {
                XGPushManager.registerPush(this, alias.toString(), mXgiOperateCallback);
            } catch (Exception e) {
                Log.d(this.getClass().getSimpleName(), "registerXGPush异常：" + e.toString());
            }
            Log.d(this.getClass().getSimpleName(), "registerXGPush:" + alias.toString());
            return alias.toString();
        } else {
            XGPushManager.registerPush(this, mXgiOperateCallback);
            // An empty string tells the caller that no alias was bound.
            return "";
        }
    }

    public boolean logout() {
        // Reads the field directly instead of calling getExpData, so nothing is loaded from
        // preferences just to log out.
        return mExpData != null && mExpData.logout(this);
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mList.remove(activity);
    }

    public void exit() {
        for (Activity activity : mList) {
            if (activity != null) {
                MyLog.d(this, "finish:" + activity);
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LeCloudProxy.init(getApplicationContext());
        // Custom options are added before initialize runs.
        WXSDKEngine.addCustomOptions("appName", "WXCyveVo");
        WXSDKEngine.initialize(this,
                new InitConfig.Builder().setImgAdapter(new ImageAdapter()).setDebugAdapter(new PlayDebugAdapter()).build()
        );
        // A WXException from any registration only prints a stack trace, and every registration
        // after it in this block is skipped.
        try {
            WXSDKEngine.registerComponent("richtext", RichText.class);
            WXSDKEngine.registerComponent("smallratingbar", WeexSmallRatingBar.class);
            WXSDKEngine.registerComponent("viewpagerview", ViewPagerView.class);
            WXSDKEngine.registerModule("api", ApiModule.class);
            WXSDKEngine.registerModule("event", EventModule.class);
            WXSDKEngine.registerModule("ui", UIModule.class);
            WXSDKEngine.registerModule("navigator", NavigatorModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    private void initDebugEnvironment(boolean isRemoteDebug, String host) {
        WXEnvironment.sRemoteDebugMode = isRemoteDebug;
        WXEnvironment.sRemoteDebugProxyUrl = "ws://" + host + ":8088/debugProxy/native";
    }
}
