/*
 * Holds invitation reward counts and two lists of Invite records, each of which builds its own
 * date, styled title, detail line, status text and icon URL. The AwardType passed in decides
 * whether a record is shown as a task reward or as a friend invitation.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InviteInfo extends Result{
	public int recommends;
	public int deduct;
	public List<Invite> recommendslist;
	public List<Invite> deductlist;
	
	public static class Invite extends Result{
		
		public static final String TAG = Invite.class.getSimpleName();
		
		public enum AwardType{TASK, FRIEND};
		
		public int tid;
		public String name;
		public int deduct;
		public String status;
		public long createtime;
		public int pass;
		public int unpass;
		public int uid;
		
		public String iconUrl;
		
		public Invite(int tid, String name, int deduct, String status,
				long createtime) {
			super();
			this.tid = tid;
			this.name = name;
			this.deduct = deduct;
			this.status = status;
			this.createtime = createtime;
		}

		/**
		 * createtime is in seconds, so a value of 1 becomes 1000 ms before StringUtils.SDF formats
		 * it.
		 */
		public String getDate(){
			return StringUtils.SDF.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
		}
		
		/**
		 * For TASK the amount is appended to the name and only that amount is styled; a null name
		 * becomes an empty title.
		 */
		public SpannableString getTitle(Context context, AwardType type){
			String title = !TextUtils.isEmpty(name) ? name : "";
			SpannableString ss = null;
			if(type.equals(AwardType.TASK)){
				String amount = getAmount(context);
				ss = StringUtils.getSpannable(context, R.style.LHBTextView_Medium_DarkOrange, new StringBuilder(title).append(amount).toString(), amount);
			}else{
				ss = new SpannableString(title);
			}
			return ss;
		}
		
		public SpannableString getDetail(Context context, AwardType type){
			SpannableString ss = null;
			if(type.equals(AwardType.TASK)){
				ss = new SpannableString(context.getString(R.string.invite_task_detail, pass, unpass));
			}else{
				String regPart = getStatus(context);
				ss = StringUtils.getSpannable(context, R.style.LHBTextView_Small_DarkOrange, context.getString(R.string.invite_friends_detail, regPart), regPart);
			}
			return ss;
		}
		
		/**
		 * The status string is upper-cased and matched to a RegisterPart, so "p1" gives index 1. A
		 * null or unknown value falls back to NONE at index 3, so R.array.regpart_status needs at
		 * least four entries.
		 */
		public String getStatus(Context context){
			String[] regPartStatus = context.getResources().getStringArray(R.array.regpart_status);
			ExpData.RegisterPart part = ExpData.RegisterPart.NONE;
			try {
				part = ExpData.RegisterPart.valueOf(status.toUpperCase());
			} catch (Exception e) {
				e.printStackTrace();
			}
			int index = part.ordinal();
			return index != -1 ? regPartStatus[index] : context.getString(R.string.other);
		}

		private String getAmount(Context context) {
			return Task.getPrice(context, deduct, 0L);
		}

		/**
		 * Computed once and cached, so the type passed on later calls has no effect.
		 */
		public String getIconUrl(AwardType type) {
			if(TextUtils.isEmpty(iconUrl)){
				iconUrl = type.equals(AwardType.TASK) ? UrlBuilder.getTaskThumbUrl(tid) : UrlBuilder.getHeadingUrl(uid);
			}
			return iconUrl;
		}
		
	}
	
}
