// Stand-in for the Weex SDK (not served by any registry; renders nothing): base of the app's modules, given its instance by the host.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
