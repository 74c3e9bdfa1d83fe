/*
 * Lets the user fill in an address from the phone's GPS position and returns it to the hosting
 * activity. A tap on the GPS row checks the location permission first; if granted it starts a
 * lookup, and otherwise a later grant in onRequestPermissionsResult starts it. The lookup shows a
 * progress text, then either a retry text on failure or the short address, after which the LBS is
 * put in the result Intent and the activity finishes with RESULT_OK.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.Permissions;

/**
 * 选择手机GPS定位信息
 */

public class GpsFragment extends BaseFragment {

    private TextView mAddressView;
    private LocationHelper mLocationHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.address_gps_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAddressView = (TextView) view.findViewById(android.R.id.title);
        view.findViewById(R.id.ll_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails nothing starts here; the lookup waits for the permission
                // result callback.
                if (Permissions.checkGPSPermission(getActivity())) {
                    obtainLBS();
                }
            }
        });
    }

    /**
     * Each call sets a new listener on the helper before asking for a position, so only the latest
     * listener receives the outcome.
     */
    private void obtainLBS() {
        mAddressView.setText(R.string.reg_lbs_obtaining);
        mLocationHelper = LocationHelper.get(getContext());
        mLocationHelper.setOnLHBLocationListener(new LocationHelper.LHBLocationListener() {
            @Override
            public void onLBSFail() {
                mAddressView.setText(R.string.reg_lbs_retry);
            }

            @Override
            public void onLBSChanged(LBS lbs) {
                mAddressView.setText(lbs.getShortAddr());
                Intent result = new Intent();
                result.putExtra(LBS.TAG, lbs);
                FragmentActivity activity = getActivity();
                // The activity may already be gone when the position arrives; then only the
                // address text is updated.
                if (activity != null) {
                    activity.setResult(FragmentActivity.RESULT_OK, result);
                    activity.finish();
                }
            }
        });
        mLocationHelper.obtainLBS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant of the first permission triggers a new lookup.
        if (requestCode == Permissions.PERMISSIONS_REQUEST_GPS && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            obtainLBS();
        }
    }
}
