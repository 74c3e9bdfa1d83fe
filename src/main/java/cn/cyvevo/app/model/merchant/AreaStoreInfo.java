/*
 * Holds area and shop search results and flattens them into single KeyValue lists for display.
 * getAreas builds one list of zones, cities and provinces, and puts a header entry before each
 * group. getShopBrandAndStores lists each brand followed by its stores. Zones show their city name
 * as a styled prefix through Zone.getName.
 */
package cn.cyvevo.app.model.merchant;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Result;

import java.util.ArrayList;
import java.util.List;

public class AreaStoreInfo extends Result {
	public static final String TAG = AreaStoreInfo.class.getSimpleName();
	public static final String EXTRA_AREA = "areacode";
	public static final String EXTRA_QUERY = "query";
	
	public List<Zone> zones;
	public List<KeyValue> cities;
	public List<KeyValue> provinces;
	
	public List<ShopBrand> shopbrands;

	/**
	 * Header rows use id -1 so they can be told apart from real entries. A null or empty group
	 * adds no header. With two zones and no cities or provinces, the result has three entries.
	 */
	public List<KeyValue> getAreas(Context context) {
		List<KeyValue> entries = new ArrayList<KeyValue>();
		if (zones != null && !zones.isEmpty()) {
			entries.add(new KeyValue(-1, context.getString(R.string.search_group_title_zone)));
			for (Zone zone : zones) {
				KeyValue keyValue = new KeyValue(zone.id, zone.getName(context));
				entries.add(keyValue);
			}	
		}
		if (cities != null && !cities.isEmpty()) {
			entries.add(new KeyValue(-1, context.getString(R.string.search_group_title_city)));
			entries.addAll(cities);
		}
		if (provinces != null && !provinces.isEmpty()) {
			entries.add(new KeyValue(-1, context.getString(R.string.search_group_title_province)));
			entries.addAll(provinces);
		}
		return entries;
	}

	public List<KeyValue> getShopBrandAndStores(Context context) {
		List<KeyValue> entries = new ArrayList<KeyValue>();
		if (shopbrands != null && !shopbrands.isEmpty()) {
			for (ShopBrand shopBrand : shopbrands) {
				// Each brand is added as a Store flagged with isLineRight true. Its stores follow
				// as plain KeyValue entries, and each entry's detail carries the store address.
				entries.add(new Store(shopBrand.id, shopBrand.name, true));
				if (shopBrand.stores != null && !shopBrand.stores.isEmpty()) {
					for (Store store : shopBrand.stores) {
						KeyValue keyValue = new KeyValue(store.id, store.name);
						keyValue.detail = store.addr;
						entries.add(keyValue);
					}	
				}
			}
		}
		return entries;
	}

	//带品牌Brand的门店
	public static class Store extends KeyValue {
		public String addr;
		public Store(int id, String name, boolean isLineRight) {
			super(id, name, isLineRight);
		}
		
	}
	
	public static class ShopBrand extends KeyValue { //带品牌
		public List<Store> stores;

		public ShopBrand(int id, String name) {
			super(id, name);
		}	
	}
	
	public static class Zone extends KeyValue {
		public String city_name;

		public Zone(int id, String name) {
			super(id, name);
		}

		/**
		 * For city Shanghai and name Pudong this gives "Shanghai Pudong", with the span over the
		 * first eight characters only, so the space and the zone name stay unstyled. With no city
		 * name, only the name is returned.
		 */
		public SpannableStringBuilder getName(Context context) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			if (!TextUtils.isEmpty(city_name)) {
				sb.append(city_name).append(" ");
				
				sb.setSpan(new TextAppearanceSpan(context, R.style.LHBTextView_Medium_LightGray), 0, city_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sb.append(name);
			return sb;
		}
		
	}
}
