/*
 * Audit statistics for merchant tasks: counts per audit state and a list of Summary records, one
 * for each submitted user task. Both the outer class and Summary are Parcelable, so Android
 * Intents or Bundles can carry them. Each private Parcel constructor reads fields in exactly the
 * order its writeToParcel writes them. Summary also builds display strings: formatted dates,
 * complaint status labels, auditor text and image URLs keyed by logid.
 */
package cn.cyvevo.app.model.merchant;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuditingDetail extends Result implements Parcelable {
	public static final String TAG = AuditingDetail.class.getSimpleName();
	public static final Parcelable.Creator<AuditingDetail> CREATOR = new Parcelable.Creator<AuditingDetail>() {

		@Override
		public AuditingDetail createFromParcel(Parcel source) {
			return new AuditingDetail(source);
		}

		@Override
		public AuditingDetail[] newArray(int size) {
			return new AuditingDetail[size];
		}
	};
	public long cur_logid;
	public int examining; // 待审
	public int pass;
	public int unpass;
	public int categorylevel1_id;
	public List<Summary> list = new ArrayList<Summary>();
	
	/**
	 * Reads in the same order that writeToParcel writes: cur_logid, then examining, pass, unpass
	 * and categorylevel1_id. Changing one side without the other shifts every later value.
	 */
	private AuditingDetail(Parcel in) {
		cur_logid = in.readLong();
		
		examining = in.readInt();
		pass = in.readInt();
		unpass = in.readInt();
		categorylevel1_id = in.readInt();
	}
	
	/**
	 * Maps a status to its counter: WAITING_AUDIT gives examining, NOT_PASS gives unpass, and any
	 * other status falls through to pass. type must not be null, because equals is called on it.
	 */
	public int getTotalCount(Task.Status type) {
		return type.equals(Task.Status.WAITING_AUDIT) ? examining : (type.equals(Task.Status.NOT_PASS) ? unpass : pass); 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(cur_logid);
		
		dest.writeInt(examining);
		dest.writeInt(pass);
		dest.writeInt(unpass);
		dest.writeInt(categorylevel1_id);
	}
	
	public static class Summary extends Result implements Parcelable {
		public static final String TAG = Summary.class.getSimpleName();
		public static final String EXTRA_CUR_LOGID = "cur_logid";
		public static final String EXTRA_LOGID = "logid";
		public static final String EXTRA_CRIMINAL_USER_ID = "criminal_user_id";
		public static final String EXTRA_USERTASKSTATUS_ID = "usertaskstatus_id";
		public static final String EXTRA_ADMIN_UID = "admin_id";
		public static final String EXTRA_REASON_TYPE = "reason_type"; //审核拒绝的原因
		public static final String EXTRA_REASON = "reason";
		public static final String EXTRA_REASON_DETAIL = "reason_detail";
		
		public long logid;
		public String name;
		public String addr;
		public long createtime;
		public long printtime;
		public int usertaskstatus_id;
		public String num;
		public int quantity;
		public String area;
		public long user_id;
		public int reasonId;
		public String reasonDetail;
		public int complain_status;
		public String auditer; // 审核人用户名
		
		private String thumbUrl;

		/**
		 * createtime is in seconds and is converted to milliseconds before it is formatted with
		 * the shared date format, so a value of 60 is one minute after the epoch.
		 */
		public String getDateTime() {
			return StringUtils.SDF.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
		}

		public String getPrintDateTime() {
			return StringUtils.SDF.format(new Date(TimeUnit.SECONDS.toMillis(printtime)));
		}
		
		/**
		 * Compares complain_status with ComplainStatus ordinals, so the stored numbers must follow
		 * that enum's order. Any value that matches none of them falls back to the complain label.
		 */
		public String getComplainStatusName(Context context) {
			if (complain_status == Task.ComplainStatus.COMPLAIN.ordinal()) {
				return context.getString(R.string.complain); //申诉
			} else if (complain_status == Task.ComplainStatus.COMPLAINING.ordinal()) {
				return context.getString(R.string.complaining); //申诉中
			} else if (complain_status == Task.ComplainStatus.COMPLAINING_SUCCESS.ordinal()) {
				return context.getString(R.string.complained_passed); //申诉已通过
			} else if (complain_status == Task.ComplainStatus.COMPLAINING_FAIL.ordinal()) {
				return context.getString(R.string.complained_nopass); //申诉未通过
			} else {
				return context.getString(R.string.complain);
			}
		}
		
		public boolean isBeginComplain() {
			return complain_status == Task.ComplainStatus.COMPLAIN.ordinal();
		}
		
		/**
		 * Builds the zoom URL once and caches it in thumbUrl; for logid 42 it is URL_USERTASK_ZOOM
		 * + "/42_0". The cached value is also written to and read back from the parcel.
		 */
		public String getThumbnailUrl() {
			if (TextUtils.isEmpty(thumbUrl)) {
				thumbUrl = new StringBuilder(UrlBuilder.URL_USERTASK_ZOOM).append("/")
						.append(logid).append("_").append(0).toString();
			}
			return thumbUrl;
		}
		
		/**
		 * Unlike the thumbnail URL, this one is rebuilt on every call; logid 42 gives URL_USERTASK
		 * + "/42_0".
		 */
		public String getImageUrl() {
			return new StringBuilder(UrlBuilder.URL_USERTASK).append("/")
					.append(logid).append("_").append(0).toString();
		}

		/**
		 * Returns an empty string rather than a formatted label when no auditor name is set.
		 */
		public String getAuditer(Context context) {
			return TextUtils.isEmpty(auditer) ? "" : context.getString(R.string.merchant_auditer, auditer);
		}

		public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {

			@Override
			public Summary createFromParcel(Parcel source) {
				return new Summary(source);
			}

			@Override
			public Summary[] newArray(int size) {
				return new Summary[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here must match writeToParcel exactly, so each string, long and int read
		 * lines up with the value written in that position.
		 */
		private Summary(Parcel source) {
			logid = source.readLong();
			name = source.readString();
			addr = source.readString();
			createtime = source.readLong();
			printtime = source.readLong();
			thumbUrl = source.readString();
			usertaskstatus_id = source.readInt();
			num = source.readString();
			quantity = source.readInt();
			area = source.readString();
			user_id = source.readLong();
			complain_status = source.readInt();
			auditer = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(logid);
			dest.writeString(name);
			dest.writeString(addr);
			dest.writeLong(createtime);
			dest.writeLong(printtime);
			dest.writeString(thumbUrl);
			dest.writeInt(usertaskstatus_id);
			dest.writeString(num);
			dest.writeInt(quantity);
			dest.writeString(area);
			dest.writeLong(user_id);
			dest.writeInt(complain_status);
			dest.writeString(auditer);
		}

	}
}
