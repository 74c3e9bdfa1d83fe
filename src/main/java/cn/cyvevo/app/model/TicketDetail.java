package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.R;

/**
 * Detail of a ticket task, as doTask returns it; passed to the ticket screen as a Parcelable.
 */
public class TicketDetail extends Result implements Parcelable {

	public static final String TAG = TicketDetail.class.getSimpleName();

	/** Multipart keys of a submitted ticket. */
	public static final String EXTRA_NUM = "num";
	public static final String EXTRA_QUANTITY = "quantity";
	public static final String EXTRA_PRINTTIME = "printtime";
	public static final String EXTRA_CUSTNAME = "custname";
	public static final String EXTRA_CUSTPHONE = "custphone";

	public int status;
	public int tip;
	public int categorylevel2_id;
	public String title;
	public String combine_name;
	public int min_number;
	public String desc_factory;
	public String desc_spec;
	/** Minutes left to submit. */
	public int livetime;
	public String demomsg;

	public boolean canDo() {
		return status == Task.Status.START.ordinal() || status == Task.Status.DOING.ordinal();
	}

	public String getStatusNameReal(Context context) {
		int index = Task.Status.indexOf(status);
		return index == -1 ? "" : context.getResources().getStringArray(R.array.task_status)[index];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeInt(tip);
		dest.writeInt(categorylevel2_id);
		dest.writeString(title);
		dest.writeString(combine_name);
		dest.writeInt(min_number);
		dest.writeString(desc_factory);
		dest.writeString(desc_spec);
		dest.writeInt(livetime);
		dest.writeString(demomsg);
	}

	private TicketDetail(Parcel in) {
		status = in.readInt();
		tip = in.readInt();
		categorylevel2_id = in.readInt();
		title = in.readString();
		combine_name = in.readString();
		min_number = in.readInt();
		desc_factory = in.readString();
		desc_spec = in.readString();
		livetime = in.readInt();
		demomsg = in.readString();
	}

	public static final Parcelable.Creator<TicketDetail> CREATOR = new Parcelable.Creator<TicketDetail>() {
		@Override
		public TicketDetail createFromParcel(Parcel in) {
			return new TicketDetail(in);
		}

		@Override
		public TicketDetail[] newArray(int size) {
			return new TicketDetail[size];
		}
	};
}
