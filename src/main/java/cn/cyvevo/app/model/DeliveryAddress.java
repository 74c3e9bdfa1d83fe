/*
 * A user's delivery address with region ids and names, free-text street and default flag. It
 * builds a display title with the default marker highlighted and a joined full address. It orders
 * addresses default-first, then newest id. It can be passed as a Parcelable and converted to
 * request parameters. Only the region ids carry @Expose. The Parcel sequences and getParams cover
 * different subsets of fields, and checked appears in neither.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.cyvevo.app.R;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class DeliveryAddress extends Result implements Parcelable, Comparable<DeliveryAddress> {
	public static final String TAG = DeliveryAddress.class.getSimpleName();
	public static final String EXTRA_USERADDR_ID = "useraddr_id";

	public String name;
	public String tel;
	public String postcode;

	@Expose
	public int province_id;
	public String province_name;

	@Expose
	public int city_id;
	public String city_name;

	@Expose
	public int zone_id;
	public String zone_name;
	public String fulladdr;
	public int useraddr_id;

	/**
	 * 1 marks the default address; setDefault writes only 1 or 0.
	 */
	public int defaultaddr;
	/**
	 * UI selection state only. It is not parceled or sent.
	 */
	public boolean checked;

	/**
	 * The text fields start as "" rather than null so getParams and getFullAddress see empty
	 * strings. Ids start at 0.
	 */
	public DeliveryAddress(String receiver) {
		this.name = receiver;
		this.postcode = "";
		this.tel = "";
		this.fulladdr = "";
	}

	public boolean isDefault() {
		return defaultaddr == 1;
	}

	public void setDefault(boolean isDef) {
		defaultaddr = isDef ? 1 : 0;
	}

	/**
	 * Builds "name tel", followed by the default label when isDefault. Only that label is colored
	 * orange.
	 */
	public SpannableString getTitle(Context context) {
		StringBuilder result = new StringBuilder();
		String defAddress = context.getString(R.string.address_default);
		result.append(name).append(" ").append(tel);
		if (isDefault())
			result.append(" ").append(defAddress);

		// indexOf finds the first occurrence, so a name or phone containing the label text would
		// get the color instead.
		int indexOfDef = result.indexOf(defAddress);
		SpannableString title = new SpannableString(result);
		if (indexOfDef != -1)
			title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), indexOfDef,
					indexOfDef + defAddress.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}

	/**
	 * Parts are joined with no separator. Null or empty ones are skipped, so an address with only
	 * city and street gives the city name directly followed by the street.
	 */
	public String getFullAddress() {
		StringBuilder address = new StringBuilder();
		if (!TextUtils.isEmpty(province_name)) {
			address.append(province_name);
		}
		if (!TextUtils.isEmpty(city_name)) {
			address.append(city_name);
		}
		if (!TextUtils.isEmpty(zone_name)) {
			address.append(zone_name);
		}
		if (!TextUtils.isEmpty(fulladdr)) {
			address.append(fulladdr);
		}
		return address.toString();
	}

	@Override
	public int compareTo(DeliveryAddress another) {
		// Arguments are swapped to sort in descending order. Default (1) comes before non-default
		// (0), and ties go to the higher useraddr_id. For A default id 3, B id 9 and C id 5, the
		// order is A, B, C.
		int compare = Integer.valueOf(another.defaultaddr).compareTo(Integer.valueOf(defaultaddr));
		if (compare == 0)
			compare = Integer.valueOf(another.useraddr_id).compareTo(Integer.valueOf(useraddr_id));
		return compare;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		// The region names are written after useraddr_id, and the constructor below must read in
		// the same order.
		dest.writeString(this.name);
		dest.writeString(this.tel);
		dest.writeString(this.postcode);
		dest.writeInt(this.province_id);
		dest.writeInt(this.city_id);
		dest.writeInt(this.zone_id);
		dest.writeString(this.fulladdr);
		dest.writeInt(this.useraddr_id);
		dest.writeString(this.province_name);
		dest.writeString(this.city_name);
		dest.writeString(this.zone_name);
		dest.writeInt(this.defaultaddr);
	}

	public static final Parcelable.Creator<DeliveryAddress> CREATOR = new Parcelable.Creator<DeliveryAddress>() {
		public DeliveryAddress createFromParcel(Parcel in) {
			return new DeliveryAddress(in);
		}

		public DeliveryAddress[] newArray(int size) {
			return new DeliveryAddress[size];
		}
	};

	private DeliveryAddress(Parcel in) {
		this.name = in.readString();
		this.tel = in.readString();
		this.postcode = in.readString();
		this.province_id = in.readInt();
		this.city_id = in.readInt();
		this.zone_id = in.readInt();
		this.fulladdr = in.readString();
		this.useraddr_id = in.readInt();
		this.province_name = in.readString();
		this.city_name = in.readString();
		this.zone_name = in.readString();
		this.defaultaddr = in.readInt();
	}

	/**
	 * Adds this address's fields to the map from expData.getParams and returns it. Region names
	 * are not sent, only their ids. An address without an assigned id sends useraddr_id "0".
	 */
	public Map<String, String> getParams(Context ctx, ExpData expData) {
		Map<String, String> params = expData.getParams(ctx);
		params.put("name", name);
		params.put("tel", tel);
		params.put("postcode", postcode);
		params.put("province_id", String.valueOf(province_id));
		params.put("city_id", String.valueOf(city_id));
		params.put("zone_id", String.valueOf(zone_id));
		params.put("fulladdr", fulladdr);
		params.put(EXTRA_USERADDR_ID, String.valueOf(useraddr_id));
		return params;
	}

	/**
	 * Reports only the numeric ids, which helps compare region selections.
	 */
	public String dumpIds() {
		return "DeliveryAddress province_id=" + province_id + ", city_id=" + city_id + ", zone=" + zone_id
				+ ", useraddr_id=" + useraddr_id + "]";
	}

	@Override
	public String toString() {
		return "DeliveryAddress [name=" + name + ", tel=" + tel + ", postcode=" + postcode + ", province_id="
				+ province_id + ", province_name=" + province_name + ", city_id=" + city_id + ", city_name="
				+ city_name + ", zone=" + zone_id + ", zone_name=" + zone_name + ", fulladdr=" + fulladdr
				+ ", useraddr_id=" + useraddr_id + ", defaultAddr=" + defaultaddr + "]";
	}

}
