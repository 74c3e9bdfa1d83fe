// Stand-in for the Weex SDK (not served by any registry; renders nothing): one page's instance, holding its Context.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {

    private static int sNextId = 1;

    private final Context mContext;
    private final String mInstanceId = String.valueOf(sNextId++);
    private final List<OnInstanceVisibleListener> mVisibleListeners = new ArrayList<>();
    private IWXRenderListener mRenderListener;

    public interface OnInstanceVisibleListener {
        void onAppear();

        void onDisappear();
    }

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void addOnInstanceVisibleListener(OnInstanceVisibleListener listener) {
        mVisibleListeners.add(listener);
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /** No JS engine runs the page at url: the listener gets an empty view and a success, on the main looper. */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    mRenderListener.onViewCreated(WXSDKInstance.this, new View(mContext));
                    // The size is always 0 by 0, where Weex reports the size of the rendered
                    // layout.
                    mRenderListener.onRenderSuccess(WXSDKInstance.this, 0, 0);
                }
            }
        });
    }

    public void onActivityResume() {
        for (OnInstanceVisibleListener l : new ArrayList<>(mVisibleListeners)) {
            l.onAppear();
        }
    }

    public void onActivityPause() {
        for (OnInstanceVisibleListener l : new ArrayList<>(mVisibleListeners)) {
            l.onDisappear();
        }
    }

    /** The page is gone: a render still pending reaches no listener. */
    public void onActivityDestroy() {
        mRenderListener = null;
        mVisibleListeners.clear();
    }
}
