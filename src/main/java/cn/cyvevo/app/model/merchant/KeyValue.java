package cn.cyvevo.app.model.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * An id with its name: an area, brand, store, contact tag or reason. An entry with id -1 is a
 * group header in a list.
 */
public class KeyValue implements Parcelable {

	public static final String TAG = KeyValue.class.getSimpleName();

	@Expose
	public int id;
	@Expose
	public String name;
	/** A store's address. */
	@Expose
	public String detail;
	public boolean checked;
	public boolean isGroup;
	/** Brand rows shown with a line at the right. */
	public boolean isLineRight;
	/** The title as given, which may carry spans; not kept by Gson or in a Parcel. */
	private transient CharSequence title;

	/**
	 * The name is the title's text.
	 */
	public KeyValue(int id, CharSequence title) {
		this.id = id;
		this.title = title;
		this.name = title == null ? null : title.toString();
		// isGroup is derived from the id here, and every other constructor passes through this
		// one.
		this.isGroup = id == -1;
	}

	public KeyValue(int id, String name, boolean isLineRight) {
		// name is a String, so this calls the CharSequence constructor; title and name then hold
		// the same text.
		this(id, name);
		this.isLineRight = isLineRight;
	}

	public CharSequence getTitle() {
		return title != null ? title : name;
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
		// isGroup and title are not written. isGroup is derived again from the id, and title comes
		// back as the plain name without spans.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(detail);
		dest.writeInt(checked ? 1 : 0);
		dest.writeInt(isLineRight ? 1 : 0);
	}

	protected KeyValue(Parcel in) {
		this(in.readInt(), in.readString());
		detail = in.readString();
		checked = in.readInt() == 1;
		isLineRight = in.readInt() == 1;
	}

	public static final Parcelable.Creator<KeyValue> CREATOR = new Parcelable.Creator<KeyValue>() {
		@Override
		public KeyValue createFromParcel(Parcel in) {
			return new KeyValue(in);
		}

		@Override
		public KeyValue[] newArray(int size) {
			return new KeyValue[size];
		}
	};
}
