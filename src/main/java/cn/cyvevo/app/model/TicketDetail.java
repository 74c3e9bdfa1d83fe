/*
 * Describes a ticket task or a submitted ticket record, with helpers that turn the status, reward,
 * number and time into display strings and URLs. Status values are compared with ordinals of
 * Task.Status, so that enum's order must match the server's codes. Only the task fields from
 * status to demomsg go into a Parcel; the record fields from logid to reasonname are not kept when
 * the object is parcelled. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.StringUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Detail of a ticket task, as doTask returns it; passed to the ticket screen as a Parcelable. A row
 * of a task's ticket records (getTicketDetails) is one too, with the fields of its log.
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

	/** Fields of a submitted ticket record. */
	public long logid;
	public int user_id;
	public String num;
	public int quantity;
	public long createtime;
	public String reasonname;

	public boolean isPassed() {
		// PASS is matched by its ordinal, not by a separate value.
		return status == Task.Status.PASS.ordinal();
	}

	public String getHeadingUrl() {
		return UrlBuilder.getHeadingUrl(user_id);
	}

	public String getTitle(Context context) {
		return getStatusNameReal(context);
	}

	public String getTips(Context context) {
		return context.getString(R.string.ticket_reward, Formatter.get(context).formatPrice(tip));
	}

	public String getTicketNum(Context context) {
		// The separator is a full-width colon.
		return context.getString(R.string.ticket_no) + "：" + num;
	}

	public String getDateTime() {
		// createtime is in Unix seconds and is turned into milliseconds before formatting, e.g. 1
		// becomes 1000 ms.
		return StringUtils.SDF.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
	}

	/** The ticket's photo, stored under the log id as a submitted task's photos are. */
	public String getTaskThumbUrl() {
		// The path is the log id followed by "_0".
		return UrlBuilder.URL_USERTASK + "/" + logid + "_0";
	}

	public boolean canDo() {
		// Only START and DOING let the ticket be done; any other status, unknown codes included,
		// does not.
		return status == Task.Status.START.ordinal() || status == Task.Status.DOING.ordinal();
	}

	public String getStatusNameReal(Context context) {
		// A result of -1 from indexOf gives an empty string instead of indexing the array.
		int index = Task.Status.indexOf(status);
		return index == -1 ? "" : context.getResources().getStringArray(R.array.task_status)[index];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor below, and the record fields are not
		// written.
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
