package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detail of a task's job or question: a title with its images. TaskQuestion adds its own fields
 * after the ones parcelled here.
 */
public class TaskDetail extends Result implements Parcelable {

	public String title;
	public List<String> img = new ArrayList<String>();
	public String choice;
	public List<String> explain = new ArrayList<String>();

	/**
	 * Stores a question with its choice and explanations.
	 */
	public TaskDetail(String question, String choice, String... explain) {
		this.title = question;
		this.choice = choice;
		// Copied into an ArrayList so the list can grow, since Arrays.asList alone is fixed-size.
		// img stays the empty list.
		this.explain = new ArrayList<String>(Arrays.asList(explain));
	}

	/**
	 * Reads in writeToParcel's order. TaskQuestion's fields follow, so this order can't change
	 * without changing TaskQuestion too. A list written as null reads back as null, not empty.
	 */
	protected TaskDetail(Parcel in) {
		title = in.readString();
		img = in.createStringArrayList();
		choice = in.readString();
		explain = in.createStringArrayList();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeStringList(img);
		dest.writeString(choice);
		dest.writeStringList(explain);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "TaskDetail [title=" + title + ", img=" + img + "]";
	}

	public static final Parcelable.Creator<TaskDetail> CREATOR = new Parcelable.Creator<TaskDetail>() {
		@Override
		public TaskDetail createFromParcel(Parcel in) {
			return new TaskDetail(in);
		}

		@Override
		public TaskDetail[] newArray(int size) {
			return new TaskDetail[size];
		}
	};
}
