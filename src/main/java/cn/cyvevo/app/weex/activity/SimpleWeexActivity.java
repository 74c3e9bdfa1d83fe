package cn.cyvevo.app.weex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.ui.activity.BaseActivity;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * Renders a Weex page into its container. The page is rendered again on render() and whenever the
 * reload broadcast arrives.
 */
public class SimpleWeexActivity extends BaseActivity implements IWXRenderListener {

    /**
     * The reload action; RegisterActivity sends it too after a registration.
     */
    public static final String ACTION_RELOAD = "DEBUG_INSTANCE_REFRESH";

    protected WXSDKInstance mWXSDKInstance;
    protected int mContainerId;
    private ViewGroup mContainer;
    private Uri mUri;

    /**
     * Each reload broadcast calls render(), which starts a new instance for the last page. Before
     * render(Uri) has given a page, it does nothing.
     */
    private final BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            render();
        }
    };

    /**
     * Asks every open Weex page to render again, e.g. after a task was submitted.
     */
    public static void sendReloadBroadCast(Context context) {
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent(ACTION_RELOAD).setPackage(context.getPackageName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_RELOAD);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33, and it keeps other apps from sending
        // the reload. Older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReloadReceiver, filter);
        }
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void render(Uri bundleUrl) {
        mUri = bundleUrl;
        render();
    }

    /**
     * Renders the last page again in a new instance, which has this activity as its context.
     */
    public void render() {
        if (mUri != null) {
            // A new instance on every render. The previous one stops being mWXSDKInstance, so
            // onViewCreated ignores its view if it arrives late.
            mWXSDKInstance = new WXSDKInstance(this);
            mWXSDKInstance.registerRenderListener(this);
            // The page name is the runtime class's simple name, so each subclass renders under its
            // own name.
            mWXSDKInstance.renderByUrl(getClass().getSimpleName(), mUri.toString(), null, null);
        }
    }

    public ExpData getExp() {
        return getApp().getExpData();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A page replaced before its render finished is dropped.
        if (instance == mWXSDKInstance && mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls reach only the current instance. It is null until the first render.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in every onCreate, so it is unregistered here before the
        // superclass tears down.
        unregisterReceiver(mReloadReceiver);
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
        super.onDestroy();
    }
}
