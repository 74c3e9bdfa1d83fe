// Stand-in for the LeCloud SDK (not served by any registry): nothing to initialise, as no LeCloud player is used.
package com.letv.proxy;

import android.content.Context;

public class LeCloudProxy {
    public static void init(Context context) {
    }
}
