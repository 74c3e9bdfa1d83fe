/*
 * Question-type task detail: it extends TaskDetail with the question id, answer options as string
 * maps, a pass flag and reward fields, and travels as a Parcelable. writeToParcel writes the
 * superclass part first and then its own fields in the order the private constructor reads them
 * back, after super(in).
 */
package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskQuestion extends TaskDetail {

	public static final String	TAG					= TaskQuestion.class.getSimpleName();
	public static final String	EXTRA_INDEX			= "extra_index";

	public static final String	EXTRA_ASK			= "ask";
	
	public int id;
	/**
	 * Each entry is one option as a string map; it starts empty so question-built instances are
	 * never null here.
	 */
	public List<HashMap<String, String>> ask = new ArrayList<HashMap<String,String>>();

	public int pass;
	public int tiptype_recommend;
	public int tip_recommend;
	public int tiptype_id;
	public int tip;
	public String msg;
	public int score;

	private TaskQuestion(Parcel in) {
		super(in);
		id = in.readInt();
		// Read with a null class loader, which is enough for the HashMap and String contents
		// written by writeList.
		ask = in.readArrayList(null);
		pass = in.readInt();
		tiptype_recommend = in.readInt();
		tip_recommend = in.readInt();
		tiptype_id = in.readInt();
		tip = in.readInt();
		msg = in.readString();
		score = in.readInt();
	}

	/**
	 * Only the superclass fields are set; id, pass and the reward fields keep their defaults.
	 */
	public TaskQuestion(String question, String choice, String... explain) {
		super(question, choice, explain);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(id);
		dest.writeList(ask);
		dest.writeInt(pass);
		dest.writeInt(tiptype_recommend);
		dest.writeInt(tip_recommend);
		dest.writeInt(tiptype_id);
		dest.writeInt(tip);
		dest.writeString(msg);
		dest.writeInt(score);
	}

	public boolean isPassed() {
		// Only the value 1 counts as passed.
		return pass == 1;
	}

	@Override
	public String toString() {
		return "TaskQuestion [ask=" + ask + ", pass=" + pass + ", tip_recommend=" + tip_recommend + ", tiptype=" + tiptype_id
				+ ", tip=" + tip + ", id=" + id + "]";
	}

	public static final Parcelable.Creator<TaskQuestion>	CREATOR	= new Parcelable.Creator<TaskQuestion>() {

	@Override
	public TaskQuestion createFromParcel(Parcel in) {
		return new TaskQuestion(in);
	}

	@Override
	public TaskQuestion[] newArray(int size) {
		return new TaskQuestion[size];
	}
	};

}
