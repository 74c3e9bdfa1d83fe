// Stand-in for the Tencent XG push SDK (not served by any registry): registration answers with a device token; a tapped notification reaches an activity in its intent.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /**
     * Random for each process, where XG's token comes from its server.
     */
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        registerPush(context, callback);
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(TOKEN, 0);
            }
        });
    }

    /** The click result the activity was opened with (extra "XGPushClickedResult"), or null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return (XGPushClickedResult) activity.getIntent().getSerializableExtra(XGPushClickedResult.class.getSimpleName());
    }

    public static void onActivityStoped(Activity activity) {
    }
}
