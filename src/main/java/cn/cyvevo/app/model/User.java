/*
 * Carries a registration profile between screens and to the server. getParams flattens it into
 * MultipartRequestParams after the common parameters from ExpData, turning numbers into strings;
 * MultipartRequestParams.put sends null strings as empty fields. Role maps the server's
 * userrole_id to a position in R.array.user_roles. The Parcel constructor reads every field in the
 * order writeToParcel writes it, so the two must change together.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.api.MultipartRequestParams;

import com.google.gson.annotations.Expose;

import java.io.IOException;

/**
 * The user's registration profile, as the getUser endpoint returns it and the registration screens
 * fill it. Fields marked @Expose are the ones PrefUtil keeps between registration steps.
 */
public class User extends Result implements Parcelable {

	public static final String TAG = User.class.getSimpleName();

	/**
	 * The order of the constants is the order of R.array.user_roles; the value is the server's
	 * userrole_id. CLERK, SHOPKEEPER and SHOPADMIN work in a store (stockists).
	 */
	public enum Role {
		/**
		 * Values start at 1, so each value is currently its ordinal plus one, but indexOf does not
		 * rely on that.
		 */
		CLERK(1), SHOPKEEPER(2), SHOPADMIN(3), REPRESENTATIVE(4);

		public int value;

		private Role(int v) {
			value = v;
		}

		/**
		 * Searches the roles in order, e.g. 3 gives 2 (SHOPADMIN), and an unknown value such as 0
		 * gives -1.
		 */
		public static int indexOf(int v) {
			for (Role r : values()) {
				if (r.value == v) {
					return r.ordinal();
				}
			}
			return -1;
		}
	}

	@Expose
	public int userrole_id;
	@Expose
	public String name;
	@Expose
	public String tel;
	public int validcode;
	public String invite;
	public int province_id;
	public int city_id;
	public int zone_id;
	public double latitude;
	public double longitude;
	public int org_id;
	/**
	 * Starts empty rather than null, though the Parcel constructor may set it to null.
	 */
	public String orgname = "";
	public int store_id;
	public String store_name;
	public String store_addr;
	public String store_gdid;

	public User() {
	}

	/**
	 * The common parameters plus the profile, sent as multipart.
	 */
	public MultipartRequestParams getParams(Context context, ExpData expData) throws IOException {
		MultipartRequestParams params = new MultipartRequestParams();
		// The common parameters go in first; a later put with the same key would replace the value
		// but keep its position.
		params.putAll(expData.getParams(context));
		params.put("userrole_id", String.valueOf(userrole_id));
		params.put("name", name);
		params.put("tel", tel);
		// The validation code is sent under "code", not its field name, and an unset code is sent
		// as "0".
		params.put("code", String.valueOf(validcode));
		params.put("invite", invite);
		params.put("province_id", String.valueOf(province_id));
		params.put("city_id", String.valueOf(city_id));
		params.put("zone_id", String.valueOf(zone_id));
		// Doubles pass through String.valueOf, e.g. 31.2 is sent as "31.2".
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("org_id", String.valueOf(org_id));
		params.put("orgname", orgname);
		params.put("store_id", String.valueOf(store_id));
		params.put("store_name", store_name);
		params.put("store_addr", store_addr);
		params.put("store_gdid", store_gdid);
		return params;
	}

	@Override
	public String toString() {
		// validcode is left out of this string.
		return "User [userrole_id=" + userrole_id + ", name=" + name + ", tel=" + tel + ", invite=" + invite
				+ ", province_id=" + province_id + ", city_id=" + city_id + ", zone_id=" + zone_id + ", latitude="
				+ latitude + ", longitude=" + longitude + ", org_id=" + org_id + ", orgname=" + orgname
				+ ", store_id=" + store_id + ", store_name=" + store_name + ", store_addr=" + store_addr
				+ ", store_gdid=" + store_gdid + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the contract with the Parcel constructor below; a mismatch shifts
		// every later field.
		dest.writeInt(userrole_id);
		dest.writeString(name);
		dest.writeString(tel);
		dest.writeInt(validcode);
		dest.writeString(invite);
		dest.writeInt(province_id);
		dest.writeInt(city_id);
		dest.writeInt(zone_id);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(org_id);
		dest.writeString(orgname);
		dest.writeInt(store_id);
		dest.writeString(store_name);
		dest.writeString(store_addr);
		dest.writeString(store_gdid);
	}

	private User(Parcel in) {
		userrole_id = in.readInt();
		name = in.readString();
		tel = in.readString();
		validcode = in.readInt();
		invite = in.readString();
		province_id = in.readInt();
		city_id = in.readInt();
		zone_id = in.readInt();
		latitude = in.readDouble();
		longitude = in.readDouble();
		org_id = in.readInt();
		orgname = in.readString();
		store_id = in.readInt();
		store_name = in.readString();
		store_addr = in.readString();
		store_gdid = in.readString();
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
