// Stand-in for the Weex SDK (not served by any registry; renders nothing): there is no JS side, so a callback by id is only logged.
package com.taobao.weex.bridge;

import android.util.Log;

public class WXBridgeManager {

    private static final WXBridgeManager sInstance = new WXBridgeManager();

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    public void callback(String instanceId, String callbackId, String data) {
        Log.d("WXBridgeManager", "callback " + instanceId + "/" + callbackId + ": " + data);
    }
}
