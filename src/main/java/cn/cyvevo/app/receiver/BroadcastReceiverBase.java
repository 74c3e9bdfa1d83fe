package cn.cyvevo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver that registers itself on its context for the given actions.
 */
public abstract class BroadcastReceiverBase extends BroadcastReceiver {
    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter();
    /**
     * Guards against registering twice and against unregistering when not registered, which throws
     * IllegalArgumentException.
     */
    private boolean mRegistered;

    public BroadcastReceiverBase(Context context, String... actions) {
        mContext = context;
        for (String action : actions) {
            mFilter.addAction(action);
        }
    }

    /**
     * The actions may come from other apps (the download manager), so the receiver is exported.
     */
    public void register() {
        if (!mRegistered) {
            // The export flag exists from API 33. Apps targeting API 34 must pass it for
            // non-system broadcasts.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(this, mFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(this, mFilter);
            }
            mRegistered = true;
        }
    }

    /**
     * Does nothing when not registered.
     */
    public void unRegister() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }
}
