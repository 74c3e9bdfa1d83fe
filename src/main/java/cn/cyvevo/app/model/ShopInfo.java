/*
 * Models one store location: id, name, address, map id, store id and coordinates, plus constants
 * for the search mode and the request keys. toDisplayString shows the name and address on two
 * lines, with the address in gray. The class is Parcelable, and toString returns just the name.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.cyvevo.app.R;

/*
	name
机构名称
是
string
addr
机构地址
是
string
gdid
高德地图id
是
string
store_id
机构id
是
int
lat
纬度
是
double
lng
经度
是
double
m	
searchAround:1公里，2公里，3公里，4公里搜索   
searchStore:搜索机构或老板
searchGdid:真的展示在地图上。
searchShopbrand:搜索品牌的附近机构。
	是	string
query	
当m是followMerch的时候，传递品牌brandName
当m是searchStore，传递机构名称
	否	string
id
当m是followMerch的时候，传递品牌brandNo
	否	string
 */
public class ShopInfo extends Result implements Parcelable {

    public static final String TAG = ShopInfo.class.getSimpleName();
    
    /**
     * Values for the request key named by EXTRA_M; EXTRA_QUERY and EXTRA_ID name the other keys.
     */
    public static final String M_GDID = "searchGdid";
    public static final String M_AROUND = "searchAround";
    public static final String M_STORE = "searchStore";
    public static final String M_SHOP_BRAND = "searchShopbrand";

    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_M = "m";
    public static final String EXTRA_ID = "id";

    public int id;
    public String name;
    public String addr;
    public String gdid;
    public int store_id;
    public double lat;
    public double lng;

    public SpannableString toDisplayString(Context context) {
        StringBuilder sp = new StringBuilder(name);
        int indexOfTitle = -1;
        if (!TextUtils.isEmpty(addr)) {
            sp.append("\n").append(addr);
            // The address's index is found after appending; name "ABC" and addr "Road 1" give
            // "ABC\nRoad 1" and index 4.
            indexOfTitle = sp.indexOf(addr);
        }
        SpannableString result = new SpannableString(sp);
        // With no address, indexOfTitle stays -1 and the text is the bare name with no span.
        if (indexOfTitle != -1) {
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_gray)),
                    indexOfTitle,
                    indexOfTitle + addr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads back; the two must change together.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.addr);
        dest.writeString(this.gdid);
        dest.writeInt(this.store_id);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    private ShopInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.addr = in.readString();
        this.gdid = in.readString();
        this.store_id = in.readInt();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Parcelable.Creator<ShopInfo> CREATOR = new Parcelable.Creator<ShopInfo>() {
        public ShopInfo createFromParcel(Parcel source) {
            return new ShopInfo(source);
        }

        public ShopInfo[] newArray(int size) {
            return new ShopInfo[size];
        }
    };

    /**
     * addr and gdid start as empty strings rather than null, so toDisplayString adds no second
     * line for a shop built this way.
     */
    public ShopInfo(int id, String name) {
        this.id = id;
        this.name = name;
        this.addr = "";
        this.gdid = "";
    }

    public ShopInfo(int id, String name, String addr) {
        // Runs the two-argument constructor first, then replaces its empty address.
        this(id, name);
        this.addr = addr;
    }

    public String dump() {
        return "机构 name:" + name + "addr:" + addr + "id：" + id + "gdid:" + gdid + " store_id:" + store_id + " lat:" + lat + " lng:" + lng;
    }
}
