/*
 * Carries a check-in status: today's score, done and remaining counts, award count, prompt, title
 * and an app-signed flag, and can be passed as a Parcelable. Parcel write and read handle the same
 * seven fields in the same order.
 */
package cn.cyvevo.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckIn extends Result implements Parcelable {

	public static final String TAG = CheckIn.class.getSimpleName();

	public int todayscore;
	public int done;
	public int remain;
	public int award;
	public String prompt;
	public String title;
	/**
	 * Integer flag, and only 1 counts as signed in isAppSigned.
	 */
	public int appsign;

	public CheckIn(int todayScore, int numOfDone, int numOfRemain, int numOfAward) {
		this.todayscore = todayScore;
		this.done = numOfDone;
		this.remain = numOfRemain;
		this.award = numOfAward;
	}

	public boolean isAppSigned() {
		return appsign == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Inherited Result fields such as errMsg and errCode are not written, so they are lost on
		// a round trip.
		dest.writeInt(todayscore);
		dest.writeInt(done);
		dest.writeInt(remain);
		dest.writeInt(award);
		dest.writeString(prompt);
		dest.writeString(title);
		dest.writeInt(appsign);

	}

	public static final Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {
		public CheckIn createFromParcel(Parcel in) {
			return new CheckIn(in);
		}

		public CheckIn[] newArray(int size) {
			return new CheckIn[size];
		}
	};

	/**
	 * Must stay in the same order as writeToParcel.
	 */
	private CheckIn(Parcel in) {
		this.todayscore = in.readInt();
		this.done = in.readInt();
		this.remain = in.readInt();
		this.award = in.readInt();
		this.prompt = in.readString();
		this.title = in.readString();
		this.appsign = in.readInt();
	}

	@Override
	public String toString() {
		// Leaves out prompt, title and appsign but includes the inherited error fields.
		return "CheckIn [done=" + done + ", remain=" + remain + ", award=" + award + ", todayscore=" + todayscore
				+ ", errMsg=" + errMsg + ", errCode=" + errCode + "]";
	}
}
