// Stand-in for the Tencent XG push SDK (not served by any registry): the push service the app starts; it holds no connection.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
