/*
 * Holds a location as province, city and zone ids and names, a free-text address and coordinates,
 * and moves it between components as a Parcelable. The helpers pick the finest non-zero region
 * level or strip the region names from the address.
 */
package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LBS extends Result implements Parcelable{
	
	public static final String TAG = LBS.class.getSimpleName();
	public static final String EXTRA_TYPE = "type";
	//国测局加密数据
	public static final String GCJ02 = "gcj02";
	//GPS模块默认的X Y位置，没有被加密过。
	public static final String WGS84 = "wgs84";
	public static final String EXTRA_LATITUDE = "latitude";
	public static final String EXTRA_LONGITUDE = "longitude";
	
	public int province_id;
	public String province_name;
	public int city_id;
	public String city_name;
	public int zone_id;
	public String zone_name;
	
	public String addr;
	public double longitude;
	public double latitude;
	
	/**
	 * Sets only the coordinates; region ids stay 0 and names stay null.
	 */
	public LBS(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	/**
	 * Removes every occurrence of the concatenated province, city and zone names from addr. With
	 * names A, B and C, "ABC Road 5" becomes " Road 5"; a null addr gives "".
	 */
	public String getShortAddr(){
		return addr != null ? addr.replace((province_name != null ? province_name : "")+city_name+zone_name, "") : "";
	}
	
	/**
	 * 获取当前精确的id
	 */
	public int getExactlyId(){
		// Zone wins over city, and city over province; all three at 0 give 0. For zone 0 and city
		// 12 the result is 12.
		return zone_id != 0 ? zone_id : city_id != 0 ? city_id : province_id != 0 ? province_id : 0;
	}

	/**
	 * 获取当前精确的区域名，区级为最精确的区域，市级为次精确的，省级为最大的区域
	 */
	public String getExactlyName(){
		// Follows the same order as getExactlyId and returns "" when all ids are 0.
		return zone_id != 0 ? zone_name : city_id != 0 ? city_name : province_id != 0 ? province_name : "";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values are read back by position, so the private constructor must read them in exactly this
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(this.province_id);
		dest.writeString(this.province_name);
		dest.writeInt(this.city_id);
		dest.writeString(this.city_name);
		dest.writeInt(this.zone_id);
		dest.writeString(this.zone_name);
		dest.writeString(this.addr);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.latitude);
	}
	
	public static final Parcelable.Creator<LBS> CREATOR = new Parcelable.Creator<LBS>() {
	    public LBS createFromParcel(Parcel in) { return new LBS(in); }
	    public LBS[] newArray(int size) { return new LBS[size];}
	};
	
	private LBS(Parcel in) {
		this.province_id = in.readInt();
		this.province_name = in.readString();
		this.city_id = in.readInt();
		this.city_name = in.readString();
		this.zone_id = in.readInt();
		this.zone_name = in.readString();
		this.addr = in.readString();
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();
	}

	@Override
	public String toString() {
		return "LBS [province_id=" + province_id + ", province_name="
				+ province_name + ", city_id=" + city_id + ", city_name="
				+ city_name + ", zone_id=" + zone_id + ", zone_name="
				+ zone_name + ", addr=" + addr + ", longitude=" + longitude
				+ ", latitude=" + latitude + "]";
	}

}
