/*
 * Records one prize redemption: the prize, its delivery address id, status and creation time.
 * prize_status holds an AwardStatus value, and getDetail uses it to color the description. getDate
 * formats the creation time, which is stored in seconds. getThumbUrl builds the image address
 * lazily and caches it. The Parcel read and write sequences must stay in step.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 兑奖项目
 * 
 */

public class Award extends Result implements Parcelable {
	public static final String TAG = Award.class.getSimpleName();
	public static final String EXTRA_LOG_ID = "log_id";

	public int log_id;
	public int prize_id;
	public String prize_name;
	public int useraddr_id;
	/**
	 * Holds an AwardStatus.value: 1 not filled, 2 completed, 3 expired.
	 */
	public int prize_status;

	/**
	 * Seconds since the epoch. getDate converts the value to milliseconds before formatting.
	 */
	public long prize_createtime;
	private String desc;
	private String thumbUrl;

	public static enum AwardStatus {
		NOTFILL(1), COMPLETED(2), EXPIRE(3);

		public int value;

		AwardStatus(int v) {
			value = v;
		}
	}

	public Award(String name, AwardStatus status, String desc, String thumbUrl) {
		this.prize_name = name;
		this.prize_status = status.value;
		this.desc = desc;
		this.thumbUrl = thumbUrl;
	}

	public String getDate(SimpleDateFormat format) {
		// The caller supplies the format. For example, 1000 seconds becomes 1,000,000 ms.
		return format.format(new Date(TimeUnit.SECONDS.toMillis(prize_createtime)));
	}

	public SpannableString getDetail(Context ctx) {
		SpannableString desc = new SpannableString(this.desc);
		// Mid gray is the fallback, so EXPIRE and any value outside 1 and 2 show gray. NOTFILL
		// shows red and COMPLETED light green.
		int color = ctx.getResources().getColor(R.color.mid_gray);
		if (prize_status == AwardStatus.NOTFILL.value)
			color = Color.RED;
		else if (prize_status == AwardStatus.COMPLETED.value)
			color = ctx.getResources().getColor(R.color.light_green);
		// The span covers the whole text.
		desc.setSpan(new ForegroundColorSpan(color), 0, desc.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return desc;
	}

	/**
	 * 获取兑换商品的图片
	 */
	public String getThumbUrl() {
		// Built once from prize_id and then cached, so a later change to prize_id does not change
		// the result. A URL passed to the constructor or restored from a Parcel is used as-is.
		if (thumbUrl == null) {
			thumbUrl = UrlBuilder.getAwardUrl(prize_id);
		}
		return thumbUrl;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(log_id);
		dest.writeInt(prize_id);
		dest.writeString(prize_name);
		dest.writeInt(useraddr_id);
		dest.writeInt(prize_status);
		dest.writeString(desc);
		dest.writeString(thumbUrl);
		dest.writeLong(prize_createtime);
		
	}
	
	public static final Parcelable.Creator<Award> CREATOR = new Parcelable.Creator<Award>() {
		public Award createFromParcel(Parcel in) {
			return new Award(in);
		}

		public Award[] newArray(int size) {
			return new Award[size];
		}
	};

	/**
	 * Mirrors writeToParcel field for field, with prize_createtime read last because it is written
	 * last.
	 */
	private Award(Parcel in) {
		this.log_id = in.readInt();
		this.prize_id = in.readInt();
		this.prize_name = in.readString();
		this.useraddr_id = in.readInt();
		this.prize_status = in.readInt();
		this.desc = in.readString();
		this.thumbUrl = in.readString();
		this.prize_createtime = in.readLong();
	}
}
