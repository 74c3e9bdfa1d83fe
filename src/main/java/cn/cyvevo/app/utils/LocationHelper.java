/*
 * Gets a one-shot location fix from the Tencent location SDK, sends its coordinates to Api.getLBS,
 * and passes the resulting LBS to one registered listener. obtainLBS calls start with a callback
 * kept in mTmp. The SDK then calls onLocationChanged, which records the fix and error code, runs
 * that callback and calls stop, so each start runs the callback at most once. The shared instance
 * keeps the latest fix, error code and LBS, which getLastLocation, getLBS and isLocationReady
 * read. isGpsOpen and showGpsDialog let callers check location providers and prompt the user on
 * their own.
 */
package cn.cyvevo.app.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;

import com.android.volley.Response;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 使用腾讯定位服务
 */
public class LocationHelper implements TencentLocationListener{
    private Context mContext;
    private LHBApplication mApplication;
    private static LocationHelper mLocationHelper;
    /**
     * Only one listener is kept: setting a new one replaces the old, and with none set, results go
     * unreported.
     */
    private LHBLocationListener mListener;
    /**
     * Last LBS returned by the server, with its coordinates overwritten by the fix that was sent;
     * null until the first response.
     */
    private LBS mLBS;
    private TencentLocationManager mLocationManager;
    /**
     * Latest fix and its SDK error code, both written by onLocationChanged; getLastLocation hands
     * out the fix only when the code is 0.
     */
    private TencentLocation mLastLocation;
    private int mLastError;
    private Criteria criteria;

    /**
     * Lazily creates a single shared instance; the application context of the first call is kept
     * for the life of the process and later contexts are ignored.
     */
    public static LocationHelper get(Context context) {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(context);
        }
        return mLocationHelper;
    }

    private LocationHelper(Context context) {
        mContext = context.getApplicationContext();
        mApplication = (LHBApplication) context.getApplicationContext();
        mLocationManager = TencentLocationManager.getInstance(context);
        mLocationManager.setCoordinateType(1);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//查询精度:高
        criteria.setAltitudeRequired(false);//是否查询海拨:否
        criteria.setBearingRequired(false);//是否查询方位角:否
        criteria.setCostAllowed(true);//是否允许付费:是
    }

    /**
     * 位置信息监听接口
     */
    public interface LHBLocationListener {
        void onLBSChanged(LBS lbs);

        void onLBSFail();
    }

    public LocationHelper setOnLHBLocationListener(LHBLocationListener listener) {
        this.mListener = listener;
        return this;
    }

    public LBS getLBS() {
        // With nothing resolved yet, a new LBS(0,0) is returned each time, so callers never get
        // null but also get nothing isLocationReady would accept.
        return mLBS != null ? mLBS : new LBS(0,0);
    }

    public boolean isLocationReady() {
        // Both coordinates must be non-zero, so a fix exactly on the equator or the prime meridian
        // counts as not ready.
        return mLBS == null ? false : (mLBS.latitude != 0 && mLBS.longitude != 0);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        this.mLastError = i;
        this.mLastLocation = tencentLocation;
        // The pending callback must run before stop, because stop clears mTmp; swapping these
        // steps would drop the callback.
        if (mTmp != null) mTmp.run();
        MyLog.d(this, "gps：lat" + tencentLocation.getLatitude() + " lng:" + tencentLocation.getLongitude() + " reason:" + s + " error:" + i);
        // Removing updates after the first fix makes each start a single request, even though a
        // repeat interval is set.
        stop();
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }


    /**
     * Callback for the current request; start sets it and stop clears it.
     */
    private Runnable mTmp;

    /**
     * The result arrives later through the listener: onLBSChanged when the server answers and the
     * coordinates are non-zero, otherwise onLBSFail.
     */
    public void obtainLBS(){
        start(new Runnable() {
            @Override
            public void run() {
                // This guard accepts a fix where either coordinate is non-zero, but
                // isLocationReady needs both; for example, lat 0 and lng 116 is sent to the server
                // and then reported through onLBSFail.
                if (mLastLocation != null && (mLastLocation.getLatitude() != 0 || mLastLocation.getLongitude() != 0)){
                    Api.get(mApplication).getLBS(mLastLocation.getLatitude(), mLastLocation.getLongitude(), new Response.Listener<LBS>() {
                        @Override
                        public void onResponse(LBS response) {
                            LocationHelper.this.mLBS = response;
                            if (mLBS != null){
                                // mLastLocation is read when the response arrives, so if start ran
                                // again in the meantime, the newer fix supplies these coordinates.
                                mLBS.latitude = mLastLocation.getLatitude();
                                mLBS.longitude = mLastLocation.getLongitude();
                                MyLog.d(this,"位置信息："+mLBS.toString() + "provider:" + mLastLocation.getProvider());
                            }
                            if (mListener != null){
                                if (isLocationReady()){
                                    mListener.onLBSChanged(response);
                                } else {
                                    mListener.onLBSFail();
                                }
                            }
                        }
                    });
                } else {
                    // With no fix, or a fix at exactly 0,0, failure is reported at once without a
                    // network call.
                    if (mListener != null) mListener.onLBSFail();
                }
            }
        });
    }

    /**
     * Replaces any pending callback. The 2000 ms interval only matters until the first fix,
     * because onLocationChanged then stops updates.
     */
    public void start(Runnable r) {
        mTmp = r;
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(2000)
                .setRequestLevel(0);
        mLocationManager.requestLocationUpdates(request, this);
    }

    public void stop() {
        mLocationManager.removeUpdates(this);
        mTmp = null;
    }

    public TencentLocation getLastLocation() {
        // Before any fix, mLastError is 0 and mLastLocation is null, so this also returns null.
        return mLastError == 0 ? mLastLocation : null;
    }

    public void showGpsDialog(FragmentActivity context) {
        LHBNewAlertDialog.build()
                .setMessage(R.string.reg_gps_hint)
                .setPositiveButton(android.R.string.ok, null)
                .show(context.getSupportFragmentManager());
    }

    public boolean isGpsOpen(){
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS或网络定位是否开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is enabled, so a device with only network location turned on
        // also passes.
        return gps || network;
    }
}
