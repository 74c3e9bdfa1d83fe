/*
 * An editable profile form that shows and checks a user's job role, name, area, shop or company
 * name and shop address. setData must run first: it keeps the given User as mUser, which the other
 * methods read or write, selects the matching spinner row and applies the role-dependent labels.
 * Callers push picked values back through setArea, updateShopInfo and updateShopAddress, which
 * write ids into mUser and text into the fields. fillData then checks the visible fields in a
 * fixed order, toasts the first failure, and on success copies the collected values into the
 * caller's User.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.model.ShopInfo;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.StringUtils;

import java.util.ArrayList;

public class ProfileView extends FrameLayout {

    private EditText etName, etArea,etShopName,etShopAddress;
    private TextView tvShopName,tvShopAddress;
    private TableRow trName,trShopAddress,trJob;
    private LHBSpinner spRole;
    public static final int REQUEST_FOR_ORGNAME = 100;
    public static final int REQUEST_FOR_AREA = 200;
    public static final int REQUEST_FOR_ADDRESS = 300;

    /**
     * Assigned only by setData; every accessor, setter and validator below dereferences it, so
     * they need setData to have run first.
     */
    private User mUser;
    /**
     * Cached result of ExpData.isStockist for the last role passed to updateInfoByRole; fillData
     * uses it to pick the toast text.
     */
    private boolean isStockist;
    /**
     * Last role applied by updateInfoByRole; 0 means no role yet, which keeps the first role
     * assignment from clearing shop info.
     */
    private int mLastRole;


    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.profile_view, this);
        etName = (EditText) findViewById(R.id.et_name);
        trName = (TableRow) findViewById(R.id.tr_name);
        trJob = (TableRow) findViewById(R.id.tr_job);
        etArea = (EditText) findViewById(R.id.et_area);
        tvShopName = (TextView) findViewById(R.id.tv_shopname);
        etShopName = (EditText) findViewById(R.id.et_shopname);
        
        trShopAddress = (TableRow) findViewById(R.id.tr_shop_address);
        tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
        etShopAddress = (EditText) findViewById(R.id.et_shop_address);
        spRole = (LHBSpinner) findViewById(R.id.sp_role);
        // Row 0 of the spinner is the prompt string, so role rows start at position 1.
        spRole.setPromptId(R.string.reg_prompt_job);
        spRole.addAll(R.array.user_roles);
        spRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                // 第0项是提示项
                int index = pos -1;
                // pos 0 is the prompt and gives index -1, which is ignored; pos 3 gives index 2
                // and maps to User.Role.values()[2].
                if(index != -1){
                    User.Role role = User.Role.values()[index];
                    updateInfoByRole(role.value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }

        });
        // The job and name rows start hidden; fillData only checks them while they are visible.
        enableEditMode(false);
    }

    private void updateInfoByRole(int role) {
        MyLog.d(this, "updateInfoByRole:" + role);
        mUser.userrole_id  = role;
        // Stockist roles show the shop address row and switch the shop label and hint to the
        // drugstore strings.
        isStockist = ExpData.isStockist(role);
        trShopAddress.setVisibility(isStockist ? View.VISIBLE :View.GONE);

        tvShopName.setText(isStockist ?  R.string.reg_drugstore : R.string.reg_company);
        etShopName.setHint(isStockist ?  R.string.reg_drugstore_hint : R.string.reg_company_hint);

        //角色变化时之前设置的医药公司，门店可能需要重置
        if(mLastRole != role){
            // Example: mLastRole 0 to role 2 only records 2; a later change from 2 to 3 also calls
            // updateShopInfo with id -1, which always passes its change test and empties the shop
            // name and address.
            if(mLastRole != 0){
                updateShopInfo(new ShopInfo(-1, ""));
            }
            mLastRole = role;
        }
    }

    public void enableEditMode(boolean visible) {
    	trJob.setVisibility(visible ? View.VISIBLE : View.GONE);
        trName.setVisibility(visible ? View.VISIBLE : View.GONE);
        
    }

    /**
     * Recomputes from mUser's role instead of reading the cached field.
     */
    public boolean isStockist(){
        return ExpData.isStockist(mUser.userrole_id);
    }

    public EditText getArea() {
        return etArea;
    }
    public EditText getShopName() {
        return etShopName;
    }
    public EditText getShopAddress() {
        return etShopAddress;
    }
    public int getCityId(){
        return mUser.city_id;
    }
    public int getOrgId(){
        return mUser.org_id;
    }
    public int getRole(){
        return mUser.userrole_id;
    }
   
    public void setLocation(double latitude, double longitude){
        mUser.latitude = latitude;
        mUser.longitude = longitude;
    }
    /**
     * Zeroing the ids and coordinates makes validateArea and isLBSSuccess both return false until
     * a new area is set.
     */
    public void resetArea(){
        mUser.province_id = 0;
        mUser.city_id = 0;
        mUser.zone_id = 0;
        mUser.latitude = 0;
        mUser.longitude = 0;
        etArea.setText("");
    }

    /**
     * A null lbs leaves state unchanged and just reports the current validateArea result.
     */
    public boolean setArea(LBS lbs) {
        if(lbs != null){
            mUser.province_id = lbs.province_id;
            mUser.city_id = lbs.city_id;
            mUser.zone_id = lbs.zone_id;
            mUser.latitude = lbs.latitude;
            mUser.longitude = lbs.longitude;

            StringBuilder sb = new StringBuilder();
            // Names are concatenated with no separator, and empty ones are skipped.
            if(!TextUtils.isEmpty(lbs.province_name)){
                sb.append(lbs.province_name);
            }
            if(!TextUtils.isEmpty(lbs.city_name)){
                sb.append(lbs.city_name);
            }
            if(!TextUtils.isEmpty(lbs.zone_name)){
                sb.append(lbs.zone_name);
            }
            etArea.setText(sb.toString());
        }
        return validateArea();
    }
    /**
     * Positions 0, 1 and 2 set province, city and zone ids; extra entries only add names, fewer
     * entries leave the remaining ids as they were, and coordinates are untouched.
     */
    public void setArea(ArrayList<Location> address) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i< address.size(); ++ i){
            Location l = address.get(i);
            sb.append(l.name);
            switch (i) {
                case 0:
                    mUser.province_id = l.id;
                    break;
                case 1:
                    mUser.city_id = l.id;
                    break;
                case 2:
                    mUser.zone_id = l.id;
                    break;
            }
        }
        etArea.setText(sb.toString());
    }
    public boolean validateArea() {
        MyLog.d(this, "validateArea province_id" + mUser.province_id + " city_id:" + mUser.city_id + " zone:" +mUser.zone_id);
        // All three ids must be nonzero; 0 marks an unset level.
        return mUser.province_id != 0
                && mUser.city_id != 0
                && mUser.zone_id != 0;
    }

    private boolean isLBSSuccess(){
        //经纬度为0.0时表示没有有效的经纬度信息
        return mUser.latitude !=0 && mUser.longitude != 0;
    }

    /**
     * 点击设置地址之前的区域校验
     */
    public boolean validateAreaBeforeInputAddress() {
    	// Also requires a shop or company name to have been chosen.
    	return validateArea() && !TextUtils.isEmpty(mUser.orgname);
    }

    public boolean validateLBSBeforeInputAddress() {
        return isLBSSuccess() && !TextUtils.isEmpty(mUser.orgname);
    }
    /**
     * 显示已经填入的个人信息
     */
    public void setData(User expData) {
        mUser = expData;
        // indexOf returns -1 for an unknown role, which leaves the spinner on the prompt;
        // otherwise the prompt row shifts the position by one.
        int index = User.Role.indexOf(expData.userrole_id);
        if(index != -1){
            spRole.setSelection(index + 1);
        }
        etName.setText(expData.name);
        etShopName.setText(expData.orgname);
        // On the first call mLastRole is still 0, so the shop name just written is not cleared.
        updateInfoByRole(mUser.userrole_id);
        MyLog.d(User.TAG, "ProfileView输入 :" + mUser.toString());
    }

    public void updateShopInfo(ShopInfo shopInfo) {
        // A change is applied when the id is nonzero or the name differs; ShopInfo(0, sameName) is
        // a no-op, and any applied change clears the shop address and sets store_id to 0.
        if(shopInfo.id != 0 || !mUser.orgname.equals(shopInfo.name)){
            mUser.org_id = shopInfo.id;
            etShopName.setText(mUser.orgname = shopInfo.name);
            updateShopAddress("", "", "", 0);
        }
    }

    /**
     * 返回结果
     */
    public boolean fillData(User output) {
        boolean ret = false;
        String name = etName.getText().toString().trim();
        String shopName = etShopName.getText().toString().trim();
        String shopAddress = etShopAddress.getText().toString().trim();

        // The application context is enough for a toast and does not hold on to the hosting
        // screen.
        final Context context = getContext().getApplicationContext();

        // Checks run in order and stop at the first failure, which gets a toast and focus; later
        // fields are not checked.
        if(trJob.getVisibility() == View.VISIBLE && spRole.getSelectedItemPosition() == 0){
            AppUtils.shortToast(context, R.string.reg_prompt_job);
            spRole.requestFocus();
        }else if (trName.getVisibility()==View.VISIBLE && !StringUtils.isChineseName(name)) {
        	AppUtils.shortToast(context, R.string.reg_fill_name_invaild);
            etName.requestFocus();
        }else if(!validateArea()){
        	AppUtils.shortToast(context, R.string.reg_area_invalid);
            etArea.requestFocus();
        }else if(TextUtils.isEmpty(shopName)){
            AppUtils.shortToast(context, isStockist ? R.string.reg_drugstore_invalid : R.string.reg_company_invalid);
            etShopName.requestFocus();
        }else if(trShopAddress.getVisibility() == View.VISIBLE && TextUtils.isEmpty(shopAddress)){
            AppUtils.shortToast(context, R.string.reg_drugstore_address_invalid);
            etShopAddress.requestFocus();
        }else{
            ret =true;
            // Ids, shop name and store fields come from mUser, while the person's name is the
            // trimmed text typed into the field.
            output.userrole_id = mUser.userrole_id;
            output.name = name;
            output.province_id = mUser.province_id;
            output.city_id = mUser.city_id;
            output.zone_id = mUser.zone_id;
            output.org_id = mUser.org_id;
            output.orgname = mUser.orgname;
            output.store_addr = mUser.store_addr;
            output.store_gdid = mUser.store_gdid;
            output.store_id = mUser.store_id;
            MyLog.d(User.TAG, "ProfileView 输出:" +output.toString());
        }
        return ret;
    }

    /**
     * Stores the picked store's id, address and name; the address is also shown in the address
     * field.
     */
    public void updateShopAddress(String gdId, String address, String storeName, int storeId) {
        mUser.store_gdid = gdId;
        etShopAddress.setText(mUser.store_addr = address);
        mUser.store_name = storeName;
        //-1说明非法门店ID，其余情形都要更新storeID
        if(storeId != -1){
            mUser.store_id = storeId;
        }
    }


}
