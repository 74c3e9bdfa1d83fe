/*
 * Runs the store check-in screen: when the view is created it loads the user's store record,
 * requests a location fix, loads an ad banner and starts a clock that ticks once a second. The
 * store record and the current location meet in onLBSChanged, which enables the sign button and
 * colours the status message by whether the fix lies within the configured distance of the store.
 * Fixes from the location helper and from the GPS address picker (request 2000) both go through
 * that method, and showUserInfo re-runs it once the record arrives. onDestroyView cancels tagged
 * requests, detaches the location listener and stops the timer.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.StoreSign;
import cn.cyvevo.app.ui.activity.BaseActivity;
import cn.cyvevo.app.ui.activity.GpsBaseActivity;
import cn.cyvevo.app.ui.dialog.LHBStoreSignDialog;
import cn.cyvevo.app.ui.view.AutoViewPagerBanner;
import cn.cyvevo.app.ui.view.LHBButton;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.LocationHelper;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class StoreSignFragment extends BaseFragment implements LocationHelper.LHBLocationListener,
        View.OnClickListener {
    private TextView messageView, datetimeView, shopNameView, usernameView, addressView;
    private LHBButton buttonView;
    private AutoViewPagerBanner adView;
    private LocationHelper mLocationUtils;
    /**
     * Daemon timer, so it never keeps the process alive; each view starts a new one, and
     * onDestroyView cancels it.
     */
    private Timer timer;
    /**
     * Null until getStoreSign responds; onLBSChanged ignores every fix until then, and the sign
     * button cannot be enabled before this is set.
     */
    private StoreSign mStoreSign;
    /**
     * TimerTask runs on the timer's own thread, so it only posts message 1 here; the
     * Handler(Callback) constructor binds to the looper of the constructing thread, and updateTime
     * touches views from there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                updateTime();
            }
            // Returning false lets Handler fall through to its own handleMessage, which has no
            // further effect here.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storesign_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(android.R.id.message);
        adView = (AutoViewPagerBanner) view.findViewById(R.id.adview);
        datetimeView = (TextView) view.findViewById(R.id.tv_date);
        usernameView = (TextView) view.findViewById(R.id.tv_username);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        // Placeholder text stays until a fix arrives with the store record loaded, or until
        // onLBSFail replaces it.
        addressView.setText(R.string.reg_lbs_obtaining);
        addressView.setOnClickListener(this);
        shopNameView = (TextView) view.findViewById(R.id.tv_shopname);
        buttonView = (LHBButton) view.findViewById(R.id.storeSignButton);
        buttonView.setEnabled(false);// 未定位地址就不可以签到
        mLocationUtils = LocationHelper.get(getContext());
        // The listener is registered before obtainLBS is requested so the result has somewhere to
        // go.
        mLocationUtils.setOnLHBLocationListener(this);
        mLocationUtils.obtainLBS();
        buttonView.setOnClickListener(this);

        // Starts the store-record request; its callback applies the helper's latest location,
        // which is how a fix that came in before the record gets used.
        showUserInfo();

        adView.loadAd(getActivity(), api, ActionRouter.Module.STORESIGN);

        // First tick at delay 0 fills the clock at once instead of leaving it blank for a second.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0L, TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending requests by tag so that no response callback writes to views that
        // are gone.
        api.cancelAll(Ad.TAG);
        api.cancelAll("getStoreLoc");
        api.cancelAll("orgTaskAddSubmit");
        // Detaching stops location callbacks from reaching this fragment's released views.
        mLocationUtils.setOnLHBLocationListener(null);
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                // Request code 2000 is what onActivityResult matches to take the picked address.
                IntentBuilder.from(getActivity()).getGpsAddressIntent()
                        .startActivityForResult(this, 2000);
                break;

            case R.id.storeSignButton:
                BaseActivity activity = (BaseActivity) getActivity();
                // Submission runs only when showDemoMsgDialog returns false. mStoreSign is
                // non-null here because only onLBSChanged enables this button, and it returns
                // early while the record is missing.
                if (!activity.showDemoMsgDialog(mStoreSign.demomsg, null)) {
                    api.showProgressDlg(getActivity(), R.string.operating, false)
                            .submitStoreSign(mLocationUtils.getLBS(),
                                    new Response.Listener<StoreSign>() {

                                        @Override
                                        public void onResponse(StoreSign response) {
                                            // Only a non-empty errMsg is shown, in a dialog; an
                                            // empty one gives no visible feedback.
                                            if (!TextUtils.isEmpty(response.errMsg)) {
                                                LHBStoreSignDialog.build()
                                                        .setMessage(response.errMsg)
                                                        .show(getFragmentManager());
                                            }
                                        }
                                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null result Intent leaves the current location display as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    if (data != null) {
                        LBS lbs = data.getParcelableExtra(LBS.TAG);
                        onLBSChanged(lbs);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void showUserInfo() {
        api.getStoreSign(new Response.Listener<StoreSign>() {

            @Override
            public void onResponse(StoreSign response) {
                // The record is stored before onLBSChanged is called below, because that method
                // returns immediately while mStoreSign is null.
                mStoreSign = response;
                usernameView.setText(response.name);
                shopNameView.setText(response.store_name);
                // The success message set here is kept, because onLBSChanged only rewrites the
                // message and button when not signed today.
                if (response.isSignedToday()) {
                    messageView.setText(R.string.storesign_success);
                    messageView
                            .setTextColor(getResources().getColor(R.color.light_green));
                }
                onLBSChanged(mLocationUtils.getLBS());
            }
        });
    }

    /**
     * Builds the date with weekday in Chinese format, a blank line, then HH:mm. With the
     * 15-character date form, for example, the time starts at 15+2 = 17 and ends at 22. The date
     * part has no colon, so indexOf finds the appended time rather than a digit run in the date.
     */
    private void updateTime() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
        Calendar now = Calendar.getInstance();
        String time = sdfTime.format(now.getTime());
        SpannableStringBuilder datetime = new SpannableStringBuilder(
                sdfDate.format(now.getTime()));
        datetime.append("\n\n").append(time);
        int start = datetime.toString().indexOf(time);
        int end = start + time.length();
        // 设置一半大字体
        datetime.setSpan(new AbsoluteSizeSpan(36, true), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        datetimeView.setText(datetime);
    }

    @Override
    public void onLBSChanged(LBS lbs) {
        if (mStoreSign == null)
            return;
        // Location objects are built only to use their coordinate fields; "src" and "dst" are
        // arbitrary provider labels.
        Location src = new Location("src");
        src.setLatitude(lbs.latitude);
        src.setLongitude(lbs.longitude);
        Location dst = new Location("dst");
        dst.setLatitude(mStoreSign.latitude);
        dst.setLongitude(mStoreSign.longitude);
        // The threshold comes from the app's getExpData().distance and is the same value for every
        // store.
        boolean inRange = GpsBaseActivity.isInRange(src, dst, getApp().getExpData().distance);
        // The store name replaces the address only when in range and the name is non-empty;
        // otherwise the fix's short address is shown.
        addressView.setText(inRange && !TextUtils.isEmpty(mStoreSign.store_name) ? mStoreSign.store_name
                : lbs.getShortAddr());
        // Once signed today, the button keeps the disabled state from onViewCreated, whatever the
        // distance.
        if (!mStoreSign.isSignedToday()) {
            buttonView.setEnabled(inRange);
            messageView.setText(inRange ? R.string.storesign_inrange
                    : R.string.storesign_no_inrange);
            messageView.setTextColor(getResources().getColor(
                    inRange ? R.color.light_green : R.color.red));
        }
    }

    @Override
    public void onLBSFail() {
        // Failure only changes the address text; the button stays as it was, which is disabled
        // unless an earlier fix enabled it.
        addressView.setText(R.string.reg_lbs_retry);
    }
}
