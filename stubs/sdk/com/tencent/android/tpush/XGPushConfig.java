// Stand-in for the Tencent XG push SDK (not served by any registry): push settings (nothing to set without a push server).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /**
     * Empty here, while XG's version turns on its debug logging.
     */
    public static void enableDebug(Context context, boolean debug) {
    }
}
