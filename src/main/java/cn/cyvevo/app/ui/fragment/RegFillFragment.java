/*
 * Second registration step: shows a profile form for the User passed in the fragment arguments,
 * prefilled with the current location's area. Touching the area, shop-name or shop-address fields
 * opens a picker activity with a request code (200, 100, 300), and onActivityResult writes the
 * selection back into the form. The next button validates the form into the User and gives it to
 * the hosting RegisterActivity, which must be the host since onViewCreated casts to it.
 */
package cn.cyvevo.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.model.ShopInfo;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.activity.AddressSelectorActivity;
import cn.cyvevo.app.ui.activity.RegisterActivity;
import cn.cyvevo.app.ui.activity.SearchAgencyActivity;
import cn.cyvevo.app.ui.view.LHBNavBar;
import cn.cyvevo.app.ui.view.ProfileView;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.LocationHelper;

import java.util.ArrayList;

public class RegFillFragment extends BaseFragment {

    private ProfileView mProfileView;
    private RegisterActivity mActivity;
    private User mUser;
    private LBS lbs;

    /**
     * fillData copies the form into mUser and reports whether it is valid; the user is submitted
     * only on true.
     */
    private View.OnClickListener mOnNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mProfileView.fillData(mUser)) {
                mActivity.submitUser(mUser);
            }
        }
    };

    /**
     * Only ACTION_DOWN opens a picker and returns true, consuming the touch so the field doesn't
     * handle the gesture itself; other actions return false.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == mProfileView.getArea()) {
                    startActivityForResult(new Intent(getActivity(), AddressSelectorActivity.class), 200);
                } else if (v == mProfileView.getShopName()) {
                    startActivityForResult(SearchAgencyActivity.getShopBandIntent(getActivity(),
                            mProfileView.isStockist(),
                            mProfileView.getShopName().getText().toString()), 100);
                } else if (v == mProfileView.getShopAddress()) {
                    if (!mProfileView.validateAreaBeforeInputAddress()) {
                        AppUtils.shortToast(getApp(), R.string.reg_drugstore_address_before_input_invalid);
                        // The address search needs an area first, so it is refused with a toast
                        // until one is chosen.
                        return true;
                    }
                    final String query = mProfileView.getShopAddress().getText().toString();
                    final String orgName = mProfileView.getShopName().getText().toString();
                    int cityId = mProfileView.getCityId();
                    // A city id of 0 from the form is replaced with the fixed fallback value
                    // 100000 before the search starts.
                    if (cityId == 0) {
                        cityId = 100000;
                    }
                    startActivityForResult(SearchAgencyActivity.getStoreIntent(getActivity(),
                            cityId, getString(R.string.reg_drugstore_address_search_hint),
                            query, orgName, mProfileView.getOrgId(), lbs), 300);
                }
                ret = true;
            }
            return ret;
        }
    };

    /**
     * The user goes into the arguments Bundle so it is restored with the fragment; onViewCreated
     * reads it back under User.TAG.
     */
    public static RegFillFragment newInstance(User user) {
        RegFillFragment f = new RegFillFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(User.TAG, user);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reg_fill_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Casting here ties the fragment to RegisterActivity; another host makes this throw
        // ClassCastException.
        mActivity = (RegisterActivity) getActivity();
        mActivity.setStep(LHBNavBar.Step.TWO);

        mProfileView = (ProfileView) view.findViewById(R.id.profileview);
        view.findViewById(android.R.id.button1).setOnClickListener(mOnNextClickListener);

        mUser = getArguments().<User>getParcelable(User.TAG);
        mProfileView.setData(mUser);
        // The location is saved in lbs as well as shown, because the address search passes it
        // along later.
        mProfileView.setArea(lbs = LocationHelper.get(mActivity).getLBS());
        mProfileView.getArea().setOnTouchListener(mOnTouchListener);
        mProfileView.getShopName().setOnTouchListener(mOnTouchListener);
        mProfileView.getShopAddress().setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers leave the form unchanged, and each case also ignores missing
        // data or extras.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Shop-name picker: the returned ShopInfo replaces the shop details in the form.
                case 100:
                    if (data != null) {
                        ShopInfo shopInfo = data.getParcelableExtra(ShopInfo.TAG);
                        if (shopInfo != null) {
                            mProfileView.updateShopInfo(shopInfo);
                        }
                    }
                    break;
                // Area picker: the returned location list replaces the area chosen from the
                // current position.
                case 200:
                    if (data != null) {
                        ArrayList<Location> locations = data.getParcelableArrayListExtra(Location.TAG);
                        if (locations != null) {
                            mProfileView.setArea(locations);
                        }
                    }
                    break;
                // Address picker: only the id, address, name and store id of the returned ShopInfo
                // are written to the form.
                case 300:
                    if (data != null) {
                        ShopInfo shopInfo = data.getParcelableExtra(ShopInfo.TAG);
                        if (shopInfo != null) {
                            mProfileView.updateShopAddress(
                                    shopInfo.gdid, shopInfo.addr, shopInfo.name, shopInfo.store_id);
                        }
                    }
                    break;
            }
        }
    }
}
