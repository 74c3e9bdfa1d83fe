/*
 * Edits or creates a delivery address. onCreate takes the DeliveryAddress extra or starts a blank
 * one and fills the text fields. It chains three location spinners so that each province choice
 * rebinds the cities and each city choice the districts, writing the chosen ids into mAddress as
 * it goes. submit validates name, mobile number, the three area ids and the detail text, then
 * copies the text fields into mAddress and posts it.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.ui.view.LHBLocationSpinner;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;

/**
 * Delivery address form: a new address, or the one passed under DeliveryAddress.TAG to edit.
 * Returns RESULT_OK once the server has saved it.
 */
public class FillAddressActivity extends ToolBarActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Takes the area ids whenever a spinner changes, but the text fields only at submit; a new
     * address starts from DeliveryAddress("").
     */
    private DeliveryAddress mAddress;
    private EditText nameView, telView, addressView;
    private LHBLocationSpinner provinceSpinner, citySpinner, zoneSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.fill_address_activity);
        mAddress = getIntent().getParcelableExtra(DeliveryAddress.TAG);
        // The title is picked before the null replacement below, after which mAddress is never
        // null.
        setTitle(mAddress != null ? R.string.address_edit : R.string.address_add);
        if (mAddress == null) {
            mAddress = new DeliveryAddress("");
        }
        nameView = (EditText) findViewById(R.id.et_name);
        nameView.setText(mAddress.name);
        telView = (EditText) findViewById(R.id.et_phone);
        telView.setText(mAddress.tel);
        addressView = (EditText) findViewById(R.id.et_address);
        addressView.setText(mAddress.fulladdr);

        provinceSpinner = (LHBLocationSpinner) findViewById(R.id.sp_province);
        provinceSpinner.setPromptId(R.string.spinner_province);
        provinceSpinner.setSelection(0, true);
        provinceSpinner.setOnItemSelectedListener(this);
        citySpinner = (LHBLocationSpinner) findViewById(R.id.sp_city);
        citySpinner.setPromptId(R.string.spinner_city);
        citySpinner.setSelection(0, true);
        citySpinner.setOnItemSelectedListener(this);
        zoneSpinner = (LHBLocationSpinner) findViewById(R.id.sp_district);
        zoneSpinner.setPromptId(R.string.spinner_district);
        zoneSpinner.setSelection(0, true);
        zoneSpinner.setOnItemSelectedListener(this);
        // Selecting the prompt row before the listeners are set keeps the first layout from
        // reporting a selection. The province selection then binds the cities, and the city
        // selection the districts, each preselecting the address's own id.
        provinceSpinner.bindProvinceData(mAddress.province_id, true);

        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinners are told apart by view id, so the layout ids must match these cases.
        switch (parent.getId()) {
            case R.id.sp_province:
                // The new province id is stored before the cities are rebound, so bindCityData
                // gets the province just chosen and the stored city_id as the one to preselect.
                mAddress.province_id = provinceSpinner.getSelectedValue();
                citySpinner.bindCityData(mAddress.province_id, mAddress.city_id, true, null);
                break;
            case R.id.sp_city:
                // Same step one level down: the new city id is stored, then the districts are
                // rebound with the stored zone_id to preselect.
                mAddress.city_id = citySpinner.getSelectedValue();
                zoneSpinner.bindZoneData(mAddress.city_id, mAddress.zone_id, true, null);
                break;
            case R.id.sp_district:
                mAddress.zone_id = zoneSpinner.getSelectedValue();
                break;
        }
    }

    /**
     * A cleared selection keeps the last ids in mAddress.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void submit() {
        String name = nameView.getText().toString().trim();
        String tel = telView.getText().toString().trim();
        String address = addressView.getText().toString().trim();
        // Checks run in this order and only the first failure is shown. An id of 0 counts as an
        // unchosen area level, so all three levels must be set, whether picked here or carried in
        // from the edited address.
        if (TextUtils.isEmpty(name)) {
            AppUtils.shortToast(getApp(), R.string.address_name_hint);
        } else if (!StringUtils.isMobileNO(tel)) {
            AppUtils.shortToast(getApp(), R.string.reg_mobileno_invaild);
        } else if (mAddress.province_id == 0 || mAddress.city_id == 0 || mAddress.zone_id == 0) {
            AppUtils.shortToast(getApp(), R.string.reg_area_invalid);
        } else if (TextUtils.isEmpty(address)) {
            AppUtils.shortToast(getApp(), R.string.address_detail_hint);
        } else {
            // The text is written into mAddress only after every check passes, so a rejected
            // submit leaves the object's text as it was.
            mAddress.name = name;
            mAddress.tel = tel;
            mAddress.fulladdr = address;
            api.showProgressDlg(this, R.string.operating, false).submitDeliveryAddress(mAddress, new Response.Listener<Result>() {
                @Override
                public void onResponse(Result result) {
                    if (result.success()) {
                        AppUtils.shortToast(getApp(), R.string.operate_success);
                        // The caller gets only RESULT_OK with no data, so it has to reload to see
                        // the saved address.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.shortToast(getApp(), result.errMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged DeliveryAddress.TAG when the screen goes.
        api.cancelAll(DeliveryAddress.TAG);
    }
}
