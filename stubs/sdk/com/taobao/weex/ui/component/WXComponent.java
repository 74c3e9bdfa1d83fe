// Stand-in for the Weex SDK (not served by any registry; renders nothing): base of the app's components; the host view is made on first use.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private T mHost;

    /**
     * dom and parent are dropped here, while Weex keeps both.
     */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        mInstance = instance;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }
}
