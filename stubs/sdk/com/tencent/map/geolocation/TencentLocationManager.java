// Stand-in for the Tencent location SDK (not served by any registry): reports, on the main looper, what Android's LocationManager last knew.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Answers each request once, on the main looper, with the newest last known fix from the GPS,
 * network and passive providers; the real SDK keeps reporting at the request's interval, and this
 * stub ignores the request and the coordinate type.
 */
public class TencentLocationManager {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCoordinateType;

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    public void setCoordinateType(int type) {
        mCoordinateType = type;
    }

    /** Reports once: the newest last known location with error 0, or error 1 and a reason when there is none. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Location last = null;
                String reason = "no last known location";
                try {
                    LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                    for (String provider : PROVIDERS) {
                        Location l = lm.getLastKnownLocation(provider);
                        if (l != null && (last == null || l.getTime() > last.getTime())) {
                            last = l;
                        }
                    }
                } catch (SecurityException e) {
                    reason = "no location permission";
                }
                listener.onLocationChanged(new TencentLocation(last), last == null ? 1 : 0, last == null ? reason : "OK");
            }
        }, listener, SystemClock.uptimeMillis());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        mHandler.removeCallbacksAndMessages(listener);
    }
}
