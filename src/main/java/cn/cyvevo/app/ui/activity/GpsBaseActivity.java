/*
 * Base activity for screens that check the user's location against their store. It replaces the
 * toolbar title with a tappable address view; a tap opens the address picker under request code
 * 2000, and its result feeds onLBSChanged just like a LocationHelper update. onLBSChanged loads
 * the user and, when a store id exists, fetches the shop and measures distance against
 * getExpData().distance. That check sets the title and mGpsMsg, which validateLBS and
 * showGpsNotInRangeDialog later read. onDestroy detaches the location listener and cancels pending
 * user and "searchGdid" requests.
 */
package cn.cyvevo.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.ShopInfo;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;

public class GpsBaseActivity extends ToolBarActivity implements LocationHelper.LHBLocationListener {

    /**
     * When true, the location hint and out-of-range dialogs are not shown.
     */
    private boolean mDisableGpsDialog;
    private LocationHelper mLocationUtils;
    /**
     * Holds the out-of-range message from the last range check and is null after an in-range
     * check. When empty or null, showGpsNotInRangeDialog(false) reports that nothing was handled.
     */
    protected SpannableString mGpsMsg;
    /**
     * Reset to false at the start of each onLBSChanged and set to true once the loaded user has a
     * store_gdid.
     */
    private boolean mHasGdId;

    protected void obtainLBS() {
        if (mLocationUtils != null)
            mLocationUtils.obtainLBS();
    }

    public boolean hasGdID() {
        return mHasGdId;
    }

    public void disableGpsDialog(boolean gpsDialogFlag) {
        mDisableGpsDialog = gpsDialogFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper reports location results through onLBSChanged and onLBSFail.
        mLocationUtils = LocationHelper.get(this);
        mLocationUtils.setOnLHBLocationListener(this);
        setCustomTitleView(createGpsTitleView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the helper from calling back into this destroyed activity.
        mLocationUtils.setOnLHBLocationListener(null);
        api.cancelAll(User.TAG);
        api.cancelAll("searchGdid");
    }

    private TextView createGpsTitleView() {
        // Fills the inherited mCustomView, which the range check and onLBSChanged later update
        // with the address text.
        mCustomView = new TextView(this);
        mCustomView.setTextAppearance(this, R.style.LHBTextView_Medium_White);
        mCustomView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gps_position, 0, R.drawable.ic_gps_bottom, 0);
        mCustomView.setCompoundDrawablePadding(4);
        mCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2000 matches the case in onActivityResult that passes the chosen
                // LBS to onLBSChanged.
                IntentBuilder.from(GpsBaseActivity.this).getGpsAddressIntent()
                        .startActivityForResult(2000);
            }
        });
        // Placeholder text until the first location result sets an address.
        mCustomView.setText(R.string.gps_address_obtaining);
        mCustomView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mCustomView;
    }

    protected void setTitleAddressAndCheckIfInRange(ShopInfo place, LBS lbs) {
        Location src = new Location("src");
        src.setLatitude(lbs.latitude);
        src.setLongitude(lbs.longitude);

        Location dst = new Location("dst");
        dst.setLatitude(place.lat);
        dst.setLongitude(place.lng);

        // The allowed distance comes from getExpData().distance, which is compared in metres
        // because distanceTo measures in metres.
        boolean isInRange = isInRange(src, dst, getExpData().distance);
        // The shop name is shown only when in range and non-empty; otherwise the short address of
        // the current location is shown.
        mCustomView.setText(isInRange && !TextUtils.isEmpty(place.name) ? place.name : lbs.getShortAddr());
        if (!isInRange)
            showGpsNotInRangeDialog(true);
        else
            mGpsMsg = null;
    }

    public static boolean isInRange(Location src, Location dst, int limit) {
        float distance = dst.distanceTo(src);

        // A limit of zero or less never counts as in range. With limit 500, distances of 320.5 and
        // 500.0 are in range and 500.1 is not.
        return limit > 0 && limit >= distance;
    }

    protected boolean showGpsNotInRangeDialog(boolean changeString) {
        // True when a dialog was shown or dialogs are disabled; false only when dialogs are
        // enabled and there is no message to show.
        boolean handled = true;
        if (!mDisableGpsDialog) {
            if (changeString) {
                String bottomTips = getString(R.string.beginner_gps_distance_hint_bottom);
                String txt = new StringBuilder(getString(R.string.beginner_gps_distance_hint))
                        .append("\n").append(bottomTips).toString();
                // The bottom tip goes on its own line, and getSpannable gives that part the small
                // light-gray style.
                mGpsMsg = StringUtils.getSpannable(getApp(), R.style.LHBTextView_Small_LightGray, txt, bottomTips);

            }
            // With changeString false, the message from the last range check is reused; a null
            // message means the last check was in range.
            if (!TextUtils.isEmpty(mGpsMsg)) {
                showTipsDialog(mGpsMsg);
            } else {
                handled = false;
            }
        }
        return handled;
    }


    protected boolean validateLBS() {
        boolean valid = false;

        // A location that is not ready shows the GPS hint and returns false; otherwise the result
        // depends on whether an out-of-range dialog had to be shown.
        if (!mLocationUtils.isLocationReady()) {
            showGpsHintDialog();
        } else {
            valid = !showGpsNotInRangeDialog(false);
        }
        return valid;
    }


    protected void showGpsHintDialog() {
        if (!mDisableGpsDialog) {
            showTipsDialog(getString(R.string.beginner_gps_hint));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    // A picker result without data is ignored.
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

    @Override
    public void onLBSChanged(final LBS lbs) {
        // Cleared before the asynchronous user request, so hasGdID reports false until a store id
        // arrives.
        mHasGdId = false;
        api.getUser(new Response.Listener<User>() {

            @Override
            public void onResponse(User usr) {
                if (usr != null && !TextUtils.isEmpty(usr.store_gdid)) {
                    mHasGdId = true;
                    // The shop lookup runs only when the user has a store id, and only its
                    // non-null result triggers the range check and title update.
                    api.getShopAddress(usr.store_gdid,
                            new Response.Listener<ShopInfo>() {

                                @Override
                                public void onResponse(ShopInfo result) {
                                    if (result != null) {
                                        setTitleAddressAndCheckIfInRange(
                                                result, lbs);
                                    }
                                }
                            });
                } else {
                    // Without a store there is no range check: the title shows the short address
                    // and mGpsMsg keeps its previous value.
                    mCustomView.setText(lbs.getShortAddr());
                }
            }
        });
    }

    @Override
    public void onLBSFail() {
        // A failed location lookup shows the GPS hint unless dialogs are disabled.
        showGpsHintDialog();
    }

}
