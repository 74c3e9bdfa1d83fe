/*
 * Lets a registered user edit their profile. onCreate loads the User into a ProfileView in edit
 * mode and makes its area, shop name and shop address fields open picker screens on touch. The
 * submit button copies the form back into the User before sending it. Each picker answers through
 * onActivityResult, where the request code decides which ProfileView update is applied. A
 * successful edit merges the response and User into the app's ExpData, saves it and closes; a
 * failure shows the server message.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.model.ShopInfo;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.view.ProfileView;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.LocationHelper;

import com.android.volley.Response;

import java.util.ArrayList;

/**
 * Edits the profile of the User passed under User.TAG with the registration form (ProfileView),
 * its pickers answering on the same request codes as in registration, and sends it to editUser.
 */
public class EditProfileActivity extends ToolBarActivity {

    private ProfileView mProfileView;
    /**
     * The user being edited: fillData writes the form into this same object, which editUserPhone
     * then sends and updateRegisterInfo merges.
     */
    private User mUser;

    /**
     * Shared by the three picker fields; the touched view decides which picker opens.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN opens a picker and is consumed, so the fields act as buttons.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (v == mProfileView.getArea()) {
                startActivityForResult(new Intent(EditProfileActivity.this, AddressSelectorActivity.class), ProfileView.REQUEST_FOR_AREA);
            } else if (v == mProfileView.getShopName()) {
                // The shop search is seeded with the stockist flag and the shop name currently in
                // the field.
                startActivityForResult(SearchAgencyActivity.getShopBandIntent(EditProfileActivity.this,
                        mProfileView.isStockist(), mProfileView.getShopName().getText().toString()), ProfileView.REQUEST_FOR_ORGNAME);
            } else if (v == mProfileView.getShopAddress()) {
                // The address picker needs an area first. When it is missing the touch is still
                // consumed, so only the toast shows.
                if (!mProfileView.validateAreaBeforeInputAddress()) {
                    AppUtils.shortToast(getApp(), R.string.reg_drugstore_address_before_input_invalid);
                    return true;
                }
                // A city id of 0 means none is set, and the search then gets the fixed id 100000
                // instead.
                int cityId = mProfileView.getCityId();
                // Also passes the current address and shop name text, the org id and
                // LocationHelper's LBS reading to seed the store search.
                startActivityForResult(SearchAgencyActivity.getStoreIntent(EditProfileActivity.this,
                        cityId != 0 ? cityId : 100000, getString(R.string.reg_drugstore_address_search_hint),
                        mProfileView.getShopAddress().getText().toString(), mProfileView.getShopName().getText().toString(),
                        mProfileView.getOrgId(), LocationHelper.get(EditProfileActivity.this).getLBS()), ProfileView.REQUEST_FOR_ADDRESS);
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.reg_fill_fragment);
        setTitle(R.string.reg_fill);
        mUser = getIntent().getParcelableExtra(User.TAG);
        if (mUser == null) {
            AppUtils.shortToast(getApplicationContext(), R.string.error_read_data);
            finish();
            return;
        }
        mProfileView = (ProfileView) findViewById(R.id.profileview);
        mProfileView.enableEditMode(true);
        mProfileView.setData(mUser);
        // The shop address is seeded from the User's store fields separately from setData, in the
        // same shape the address picker's result uses.
        mProfileView.updateShopAddress(mUser.store_gdid, mUser.store_addr, mUser.store_name, mUser.store_id);
        mProfileView.getArea().setOnTouchListener(mOnTouchListener);
        mProfileView.getShopName().setOnTouchListener(mOnTouchListener);
        mProfileView.getShopAddress().setOnTouchListener(mOnTouchListener);
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When fillData returns false nothing is sent and the form stays open.
                if (mProfileView.fillData(mUser)) {
                    submit();
                }
            }
        });
    }

    private void submit() {
        api.showProgressDlg(this, R.string.operating, false).editUserPhone(mUser, new Response.Listener<ExpData>() {
            @Override
            public void onResponse(ExpData response) {
                if (response.success()) {
                    // updateRegisterInfo returns the ExpData that save then persists, so local
                    // data changes only on a successful response.
                    getExpData().updateRegisterInfo(response, mUser).save(EditProfileActivity.this);
                    AppUtils.shortToast(getApp(), R.string.operate_success);
                    finish();
                } else {
                    AppUtils.longToast(getApp(), getString(R.string.operate_fail, response.errMsg));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no data, leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case ProfileView.REQUEST_FOR_ORGNAME: {
                // Each case ignores a missing extra, keeping the field as it was.
                ShopInfo shopInfo = data.getParcelableExtra(ShopInfo.TAG);
                if (shopInfo != null) {
                    mProfileView.updateShopInfo(shopInfo);
                }
                break;
            }
            case ProfileView.REQUEST_FOR_AREA: {
                ArrayList<Location> locations = data.getParcelableArrayListExtra(Location.TAG);
                if (locations != null) {
                    mProfileView.setArea(locations);
                }
                break;
            }
            case ProfileView.REQUEST_FOR_ADDRESS: {
                ShopInfo shopInfo = data.getParcelableExtra(ShopInfo.TAG);
                if (shopInfo != null) {
                    // The picked store supplies its own gdid, addr, name and store_id, in the same
                    // order onCreate uses for the User's store fields.
                    mProfileView.updateShopAddress(shopInfo.gdid, shopInfo.addr, shopInfo.name, shopInfo.store_id);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending profile post so its listener cannot save or finish after the screen is
        // gone.
        api.cancelAll(Api.METHOD_POST_EDIT_USERINFO);
    }
}
