/*
 * Holds one activity entry (name, color, image id, module, availability flag) that can be passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order. getImageUrl puts the image id into the URL pattern
 * from UrlBuilder.
 */
package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.api.UrlBuilder;

import java.text.MessageFormat;

public class ActivityEntry extends Result implements Parcelable {
	
	public static final String TAG = ActivityEntry.class.getSimpleName();
	
	public String name;
	public String color;
	public String image_id; // 图片
	public String module; // 常量Module定义中的一个
	/**
	 * Stored as an integer flag, and only the value 1 counts as available in isAvailable.
	 */
	public int is_available;

	public boolean isAvailable() {
		return is_available == 1;
	}

	public String getImageUrl() {
		// MessageFormat places image_id into the pattern's placeholder, and a null id is written
		// out as the text "null".
		return MessageFormat.format(UrlBuilder.URL_ACTIVITY_ENTRY, image_id);
	}

	public ActivityEntry(String name, String color, String image, String module, int available) {
		this.name = name;
		this.color = color;
		this.image_id = image;
		this.module = module;
		this.is_available = available;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these five fields are written, so fields inherited from Result are not carried
		// across.
		dest.writeString(this.name);
		dest.writeString(this.color);
		dest.writeString(this.image_id);
		dest.writeString(this.module);
		dest.writeInt(this.is_available);
	}

	public static final Parcelable.Creator<ActivityEntry> CREATOR = new Parcelable.Creator<ActivityEntry>() {
		public ActivityEntry createFromParcel(Parcel in) {
			return new ActivityEntry(in);
		}

		public ActivityEntry[] newArray(int size) {
			return new ActivityEntry[size];
		}
	};

	/**
	 * Must read in the same order writeToParcel writes. A Parcel has no field names, so reordering
	 * either side shifts every later value.
	 */
	private ActivityEntry(Parcel in) {
		this.name = in.readString();
		this.color = in.readString();
		this.image_id = in.readString();
		this.module = in.readString();
		this.is_available = in.readInt();
	}

	@Override
	public String toString() {
		return "ActivityEntry [name=" + name + ", color=" + color + ", image=" + image_id + ", module="
				+ module + ", available=" + is_available + "]";
	}
	
}
