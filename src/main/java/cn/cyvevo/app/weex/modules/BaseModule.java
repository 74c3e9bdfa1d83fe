/*
 * Base for the app's Weex modules. Subclasses reach the application, its Api client, the current
 * ExpData, a Gson Task parser and the hosting activity, all through the Weex instance's context.
 */
package cn.cyvevo.app.weex.modules;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Task;

import com.google.gson.Gson;
import com.taobao.weex.common.WXModule;

public class BaseModule extends WXModule {

    private Api mApi;
    private LHBApplication mApp;

    public Api getApi() {
        // The Api is created on first use and then reused by this module instance.
        if (null == mApi) {
            mApi = Api.get(getLHBApplication());
        }
        return mApi;
    }

    public ExpData getExpData() {
        return getLHBApplication().getExpData();
    }

    public LHBApplication getLHBApplication() {
        return (LHBApplication) getContext().getApplicationContext();
    }

    public Task getTaskFromJson(String json) {
        return new Gson().fromJson(json, Task.class);
    }

    public FragmentActivity getActivity() {
        // Assumes the Weex instance runs inside a FragmentActivity; any other context makes this
        // cast throw ClassCastException.
        return (FragmentActivity) getContext();
    }

    public Context getContext() {
        return this.mWXSDKInstance.getContext();
    }
}
