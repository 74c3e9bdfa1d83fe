/*
 * Holds the signed-in user's session and profile, plus minimum tips and quantities for each task
 * type, as one record. It is saved through PrefUtil, passed between components as a Parcelable,
 * and turned into request parameter maps. The session pair sid and _t, together with user_id,
 * decides whether the user counts as valid, and getParams and getAuthParams copy them into each
 * request. userstage_id and userexaminereason_id drive the registration and certification checks.
 * update and updateRegisterInfo merge a fresh server copy into this instance, and save or
 * toggleMerchantMode persist the result.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.ui.dialog.BrandSwitchActivity;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.PrefUtil;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExpData extends Result implements Parcelable{

	public static final String TAG = ExpData.class.getSimpleName();
	/**
	 * Keys under which session and location values go into request maps and extras; getParams and
	 * getAuthParams use the sid, _t, user id, code, userinfo and container id keys.
	 */
	public static final String EXTRA_SID = "sid";
	public static final String EXTRA_T = "_t";
	public static final String EXTRA_UID = "user_id";
	public static final String EXTRA_PROVINCE = "province_id";
	public static final String EXTRA_CITY = "city_id";
	public static final String EXTRA_ZONE = "zone_id";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_USERINFO = "userinfo";
	public static final String EXTRA_CONTAINER_ID = "container_id";
	public static final String EXTRA_STOCKIST = "stocklist";
	/**
	 * Container id 0; getParams(Context) sends this same value when no container is given.
	 */
	public static final int HOME_CONTAINER_ID = 0;
	
	/**
	 * Registration stages are compared by ordinal against userstage_id: P0 is 0 and P2 is 2.
	 * Reordering the constants changes every stage check here and the status text chosen in
	 * InviteInfo.
	 */
	public static enum RegisterPart{P0, P1, P2, NONE};
	
	@Expose
	public int tiptype;
	@Expose
	public int user_id;
	@Expose
	public String sid;
	@Expose
	public String _t;
	@Expose
	public String name;
	@Expose
	public String headimgurl;
	@Expose
	public int userrole_id;
	@Expose
	public String orgname;
	
	/**
	 * Audit state read by the isCertV checks: 0 means auditing, 1 audited, any value above 1
	 * failed, and 25 GPS expired.
	 */
	public int userexaminereason_id;
	
	public int appsign;
	public int province_id;
	public int city_id;
	@Expose
	public int userstage_id;
	
	/**
	 * 过去的支付次数
	 */
	public int paytime;
	/**
	 * 支付次数奖金差异
	 */
	public int firstPayLimit;
	public int secondPayLimit;
	public int tip_recommend;
	public int distance;
	public int maxPayCount;
	public int course_ticket_sale_max;

	@Expose
	public int job_quantity_min;
	@Expose
	public int job_tip_min;
	@Expose
	public int ticket_quantity_min;
	@Expose
	public int simple_ticket_tip_min;
	@Expose
	public int course_ticket_tip_min;
	@Expose
	public int combine_ticket_tip_min;
	@Expose
	public int purchase_ticket_tip_min;
	@Expose
	public int warranty_ticket_tip_min;
	@Expose
	public int job_per;
	@Expose
	public boolean merchantMode;
	@Expose
	public int task_autopass;
	
	@Expose
	public int len_search_history;
	@Expose
	public String tipunit;
	
	/**
	 * Menu items parsed by initFloatView; null until a parse succeeds.
	 */
	public ArrayList<BrandSwitchActivity.MenuItem> brandItems;
	
	/**
	 * Searches the list in order and returns the first item whose container_id matches. With no
	 * list or no match it returns a new MenuItem built from the context, which is not added to
	 * brandItems.
	 */
	public BrandSwitchActivity.MenuItem getBrandItem(Context context, int container_id){
		if(brandItems != null){
			for (BrandSwitchActivity.MenuItem brandItem : brandItems) {
				if(brandItem.container_id == container_id){
					return brandItem;
				}
			}
		}
		return new BrandSwitchActivity.MenuItem(context);
	}
	
	/**
	 * Reads the JSON object in param, takes its "items" value as a string and lets Gson turn that
	 * into a list of MenuItem. Any failure, including invalid JSON, is logged and leaves
	 * brandItems as it was, so the return value is then the previous list, possibly null.
	 */
	public ArrayList<BrandSwitchActivity.MenuItem> initFloatView(String param) {
		try {
			JSONObject json = new JSONObject(param);
			
			Type type = new TypeToken<List<BrandSwitchActivity.MenuItem>>(){}.getType();  
			brandItems = new Gson().fromJson(json.optString("items"), type);

		} catch (Exception e) {
			MyLog.e("initFloatView param parse error ", e);
		}
		return brandItems;
	}
	
	public ExpData(){}
	
	public boolean isRegister(){
		return ExpData.isRegister(userstage_id);
	}
	
	/**
	 * Any stage other than P0 (ordinal 0) counts as registered, so stages 1 and 2 both return
	 * true.
	 */
	public static boolean isRegister(int userstage_id){
		return userstage_id != RegisterPart.P0.ordinal();
	}
	
	/**
	 * Needs both stage P2 and an audit reason of exactly 1; the static overload checks the stage
	 * alone.
	 */
	public boolean isCertV(){
		return ExpData.isCertV(userstage_id) && userexaminereason_id == 1;
	}
	
	public static boolean isCertV(int userstage_id){
		return userstage_id == RegisterPart.P2.ordinal();
	}
	
	/**
	 * Any reason above 1 counts as failed, so the GPS-expired value 25 makes both this and
	 * isCertVGpsExpire true.
	 */
	public boolean isCertVAuditFail(){
		return userexaminereason_id > 1;
	}
	
	public boolean isCertVGpsExpire(){
		return userexaminereason_id == 25;
	}
	
	public boolean isCertVAuditing(){
		return userexaminereason_id == 0;
	}
	
	public boolean isCertVAudited() {
		return userexaminereason_id == 1;
	}
	
	/**
	 * Stores null through PrefUtil; the fields of this in-memory instance are left as they are.
	 */
	public boolean logout(Context context){
		return PrefUtil.get(context).setExpData(null);
	}
	
	public boolean save(Context context){
		return PrefUtil.get(context).setExpData(this);
	}
	
	/**
	 * Copies the server fields from src onto this instance and returns this for chaining.
	 * headimgurl keeps its current value when the one in src is empty. merchantMode, tiptype and
	 * brandItems are not copied, so the locally toggled merchant mode and the parsed menu items
	 * survive an update.
	 */
	public ExpData update(ExpData src){
		this.user_id = src.user_id;
		this.sid = src.sid;
		this._t = src._t;
		this.headimgurl = TextUtils.isEmpty(src.headimgurl)? this.headimgurl : src.headimgurl;
		this.name = src.name;
		this.userrole_id = src.userrole_id;
		this.orgname = src.orgname;
		this.userexaminereason_id = src.userexaminereason_id;
		this.errCode = src.errCode;
		this.appsign = src.appsign;
		this.province_id = src.province_id;
		this.city_id = src.city_id;
		this.userstage_id = src.userstage_id;
		this.distance = src.distance;
		this.paytime = src.paytime;
		this.firstPayLimit = src.firstPayLimit;
		this.secondPayLimit = src.secondPayLimit;
		this.tip_recommend = src.tip_recommend;
		this.maxPayCount = src.maxPayCount;
		
		this.job_quantity_min = src.job_quantity_min;
		this.job_tip_min = src.job_tip_min;
		this.ticket_quantity_min = src.ticket_quantity_min;
		this.simple_ticket_tip_min = src.simple_ticket_tip_min;
		this.course_ticket_tip_min = src.course_ticket_tip_min;
		this.combine_ticket_tip_min = src.combine_ticket_tip_min;
		this.purchase_ticket_tip_min = src.purchase_ticket_tip_min;
		this.warranty_ticket_tip_min = src.warranty_ticket_tip_min;
		this.job_per = src.job_per;
		this.task_autopass = src.task_autopass;
		this.course_ticket_sale_max = src.course_ticket_sale_max;
		
		this.len_search_history = src.len_search_history;
		this.tipunit = src.tipunit;
		
		return this;
	}
	
	/**
	 * Copies only the id, audit reason, stage, name and role; the session pair and all limits stay
	 * as they are.
	 */
	public ExpData updateRegisterInfo(ExpData src){
		this.user_id = src.user_id;
		this.userexaminereason_id = src.userexaminereason_id;
		this.userstage_id = src.userstage_id;
		this.name = src.name;
		this.userrole_id = src.userrole_id;
		return this;
	}
	
	/**
	 * Same as the one-argument form, but name and role come from user instead of src.
	 */
	public ExpData updateRegisterInfo(ExpData src, User user){
		this.user_id = src.user_id;
		this.userexaminereason_id = src.userexaminereason_id;
		this.userstage_id = src.userstage_id;
		this.name = user.name;
		this.userrole_id = user.userrole_id;
		return this;
	}

	/**
	 * Valid means both session strings are non-empty and user_id is not 0, so a full token pair
	 * with user_id 0 still fails.
	 */
	public boolean isValidateUser(){
		return isTokenReady() && user_id != 0 ;
	}
	
	public boolean isTokenReady(){
		return !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(_t);
	}
	
	/**
	 * User.Role.indexOf gives -1 for an unknown role, which shows the visitor string; any other
	 * index must fall inside R.array.user_roles.
	 */
	public String getRoleName(Context context){
		int index = User.Role.indexOf(userrole_id);
		return index == -1 ? context.getString(R.string.visitor) : context.getResources().getStringArray(R.array.user_roles)[index];
	}
	
	public boolean isStockist(){
		return ExpData.isStockist(userrole_id);
	}
	
	/**
	 * Shopkeeper, clerk and shop admin roles all count as stockists.
	 */
	public static boolean isStockist(int userrole_id){
		return userrole_id == User.Role.SHOPKEEPER.value
				|| isClerk(userrole_id)
				|| userrole_id == User.Role.SHOPADMIN.value;
	}
	
	public boolean isClerk(){
		return isClerk(userrole_id);
	}
	public static boolean isClerk(int userrole_id){
		return userrole_id == User.Role.CLERK.value;
	}
	
	/**
	 * Shorthand for container 0, the same value as HOME_CONTAINER_ID.
	 */
	public Map<String, String> getParams(Context context) {
		return getParams(context, 0);
	}
	
	/**
	 * Builds a new map on every call, so callers may add keys freely. sid and _t are put even when
	 * null, which a HashMap accepts; version and platform_id are fixed literals.
	 */
	public Map<String, String> getParams(Context context, int container_id) {
		Map<String, String> KVs = new HashMap<String, String>();
		KVs.put(ExpData.EXTRA_SID, this.sid);
		KVs.put(ExpData.EXTRA_T, this._t);
		KVs.put(ExpData.EXTRA_UID, String.valueOf(this.user_id));
		KVs.put("userrole_id", String.valueOf(this.userrole_id));
		KVs.put("version", String.valueOf(138));
		KVs.put("platform_id", String.valueOf(1));
		KVs.put(EXTRA_CONTAINER_ID, String.valueOf(container_id));
		KVs.put("i", "App");

		return KVs;
	}
	
	/**
	 * Unlike getParams, this leaves out _t and sid when they are empty, and it never sends user_id
	 * or userrole_id.
	 */
	public Map<String, String> getAuthParams(Context context, String code, int container_id) {
		Map<String, String> KVs = new HashMap<String, String>();
		boolean nullCode = TextUtils.isEmpty(code);
		if(!TextUtils.isEmpty(this._t)){
			KVs.put(ExpData.EXTRA_T, this._t);
		}
		if(!TextUtils.isEmpty(this.sid)){
			KVs.put(ExpData.EXTRA_SID, this.sid);
		}
		// The ternary mixes an int and a String, so String.valueOf receives an Object. An empty or
		// null code sends "0" with no userinfo key, while a code "abc" sends code=abc plus
		// userinfo=1.
		KVs.put(EXTRA_CODE, String.valueOf(nullCode ? 0 : code));
		if(!nullCode){
			KVs.put(EXTRA_USERINFO, String.valueOf(1));
		}
		KVs.put("version", String.valueOf(138));
		KVs.put("platform_id", String.valueOf(1));
		KVs.put(EXTRA_CONTAINER_ID, String.valueOf(container_id));
		KVs.put("i", "App");

		return KVs;
	}
	
	public String getHeadImageUrl() {
		return UrlBuilder.getHeadingUrl(user_id);
	}
	
	/**
	 * The flag is flipped in memory before saving and stays flipped even if save returns false.
	 */
	public boolean toggleMerchantMode(Context context){
		merchantMode = !merchantMode;
		return save(context);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values are read back by position, so this field order must match the private Parcel
	 * constructor exactly; merchantMode travels as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.user_id);
		dest.writeString(this.sid);
		dest.writeString(this._t);
		dest.writeString(this.name);
		dest.writeString(this.headimgurl);
		dest.writeInt(this.userrole_id);
		dest.writeString(this.orgname);
		dest.writeInt(this.userexaminereason_id);
		dest.writeInt(appsign);
		dest.writeInt(province_id);
		dest.writeInt(city_id);
		dest.writeInt(distance);
		
		dest.writeInt(paytime);
		dest.writeInt(firstPayLimit);
		dest.writeInt(secondPayLimit);
		dest.writeInt(tip_recommend);
		dest.writeInt(maxPayCount);
		
		dest.writeInt(job_quantity_min);
		dest.writeInt(job_tip_min);
		dest.writeInt(ticket_quantity_min);
		dest.writeInt(simple_ticket_tip_min);
		dest.writeInt(course_ticket_tip_min);
		dest.writeInt(combine_ticket_tip_min);
		dest.writeInt(purchase_ticket_tip_min);
		dest.writeInt(warranty_ticket_tip_min);
		dest.writeInt(job_per);
		dest.writeInt(merchantMode ? 1 : 0);
		dest.writeInt(task_autopass);
		dest.writeInt(course_ticket_sale_max);
		
		dest.writeInt(len_search_history);
		dest.writeString(tipunit);
	}

	public static final Parcelable.Creator<ExpData> CREATOR = new Parcelable.Creator<ExpData>() {
		@Override
		public ExpData createFromParcel(Parcel in) {
			return new ExpData(in);
		}

		@Override
		public ExpData[] newArray(int size) {
			return new ExpData[size];
		}
	};

	private ExpData(Parcel in) {
		this.user_id = in.readInt();
		this.sid = in.readString();
		this._t = in.readString();
		this.name = in.readString();
		this.headimgurl = in.readString();
		this.userrole_id = in.readInt();
		this.orgname = in.readString();
		this.userexaminereason_id = in.readInt();
		appsign = in.readInt();
		province_id = in.readInt();
		city_id = in.readInt();
		distance = in.readInt();
		
		paytime = in.readInt();
		firstPayLimit = in.readInt();
		secondPayLimit = in.readInt();
		tip_recommend = in.readInt();
		maxPayCount = in.readInt();
		
		job_quantity_min = in.readInt();
		job_tip_min = in.readInt();
		ticket_quantity_min = in.readInt();
		simple_ticket_tip_min = in.readInt();
		course_ticket_tip_min = in.readInt();
		combine_ticket_tip_min = in.readInt();
		purchase_ticket_tip_min = in.readInt();
		warranty_ticket_tip_min = in.readInt();
		job_per = in.readInt();
		merchantMode = in.readInt() == 1;
		task_autopass = in.readInt();
		course_ticket_sale_max = in.readInt();
		
		len_search_history = in.readInt();
		tipunit = in.readString();
	}
	
	/**
	 * Returns the minimum tip for a ticket type. A null type, or any type without its own case,
	 * falls back to job_tip_min; TICKET_COURSE, for example, gives course_ticket_tip_min.
	 */
	public int getMerchantMinTip(Task.Type ticketType){
		int tip = job_tip_min;
		if(ticketType == null) return tip;
		switch (ticketType) {
			case TICKET_SIMPLE:
				return simple_ticket_tip_min;
			case TICKET_COURSE:
				return course_ticket_tip_min;
			case TICKET_UNION:
				return combine_ticket_tip_min;
			case TICKET_STOCK:
				return purchase_ticket_tip_min;
			case TICKET_WARRANTY:
				return warranty_ticket_tip_min;
			default:
				return tip;
		}
	}
	
	/**
	 * The TICKET kind uses ticket_quantity_min and every other kind uses job_quantity_min;
	 * taskKind must not be null, since equals is called on it.
	 */
	public int getMerchantMinQuantity(Task.TaskKind taskKind){
		return taskKind.equals(Task.TaskKind.TICKET) ? ticket_quantity_min : job_quantity_min;
	}

	@Override
	public String toString() {
		return "ExpData [user_id=" + user_id + ", sid=" + sid + ", _t=" + _t
				+ ", name=" + name + ", headimgurl=" + headimgurl
				+ ", userrole_id=" + userrole_id + ", orgname=" + orgname
				+ ", userexaminereason_id=" + userexaminereason_id
				+ ", appsign=" + appsign + ", province_id=" + province_id
				+ ", city_id=" + city_id + ", userstage_id=" + userstage_id 
				+ ", paytime=" + paytime + ", firstPayLimit=" + firstPayLimit 
				+ ", secondPayLimit=" + secondPayLimit + ", tip_recommend=" + tip_recommend
				+ ", distance=" + distance + ", maxPayCount=" + maxPayCount
				+ ", job_quantity_min=" + job_quantity_min + ", job_tip_min="
				+ job_tip_min + "]";
	}

	
}
