/*
 * A named area entry that can be passed between Android components as a Parcelable. Only id and
 * name are written, the int first and then the string, and CREATOR reads them back in that same
 * order.
 */
package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A province, city, zone or street of the location files.
 */
public class Location implements Parcelable {

	public static final String TAG = Location.class.getSimpleName();

	public int id;
	public String name;

	public Location(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * An entry without an id stands for "no sub-areas".
	 */
	public boolean isEmptyArea() {
		// Zero and negative ids both count as empty, e.g. an id of 0 or -1.
		return id <= 0;
	}

	@Override
	public String toString() {
		return "Location [id=" + id + ", name=" + name + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in.readInt(), in.readString());
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
