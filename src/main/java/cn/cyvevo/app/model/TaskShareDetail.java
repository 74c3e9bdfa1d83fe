package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share part of a share task (the task JSON's "share").
 */
public class TaskShareDetail implements Parcelable {

	/** The link the user shares; may be empty. */
	public String href;

	/**
	 * The only constructor, used by CREATOR. It reads the one field writeToParcel writes, so a new
	 * field needs both.
	 */
	private TaskShareDetail(Parcel in) {
		href = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(href);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "TaskShareDetail [href=" + href + "]";
	}

	public static final Parcelable.Creator<TaskShareDetail> CREATOR = new Parcelable.Creator<TaskShareDetail>() {
		@Override
		public TaskShareDetail createFromParcel(Parcel in) {
			return new TaskShareDetail(in);
		}

		@Override
		public TaskShareDetail[] newArray(int size) {
			return new TaskShareDetail[size];
		}
	};
}
