// Stand-in for the Weex SDK (not served by any registry; renders nothing): the application given to WXSDKEngine.initialize.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {

    public static boolean sRemoteDebugMode;
    public static String sRemoteDebugProxyUrl;

    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
