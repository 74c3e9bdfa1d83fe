/*
 * Client-side model of one task. Its public fields are filled from the server, and its int codes
 * are read through the nested enums: TaskKind values in categorylevel1_id, Type values in
 * categorylevel2_id and Status ordinals in status. Display helpers turn these codes into localized
 * labels, counts, dates and reward strings, and cache resource arrays, URLs, the score name and
 * the title span on the instance. update merges a refreshed copy into an existing instance. The
 * two getParams methods write the identifying codes into request parameters. Instances travel as a
 * Parcelable, whose constructor must read fields in exactly the order writeToParcel writes them.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.MultipartRequestParams;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.ui.dialog.BrandSwitchActivity;
import cn.cyvevo.app.utils.BitmapUtils;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.StringUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Task extends Result implements Parcelable {

	public static final String	EXTRA_LOGID								= "logid";
	public static final String	EXTRA_REASON_DETAIL						= "reason_detail";
	public static final String	EXTRA_MEDIA_ID							= "media_id";
	/**
	 * Several of these keys are the request parameter names that both getParams methods write, so
	 * renaming one changes what the server receives.
	 */
	public static final String	EXTRA_TID								= "task_id";
	public static final String	EXTRA_CATEGORYLEVEL1_ID					= "categorylevel1_id";
	public static final String	EXTRA_CATEGORYLEVEL2_ID					= "categorylevel2_id";
	public static final String	EXTRA_CATEGORYLEVEL3_ID					= "categorylevel3_id";
	public static final String	EXTRA_LEARNING							= "extra_learning";

	public static final String	EXTRA_MAXLEN							= "maxlen";

	public static final String	EXTRA_TIP								= "tip";
	public static final String	EXTRA_PROMPT							= "prompt";
	public static final String	EXTRA_SORTS								= "sorts";
	public static final String	EXTRA_QUANTITY							= "quantity";
	public static final String	EXTRA_ISAGREESCORE						= "isAgreeScore";
	public static final String	EXTRA_SEARCH_CONTENT					= "search_content";
	public static final String	EXTRA_TIPTYPE_ID						= "tiptype_id";

	/**
	 * Each value is a categorylevel2_id code. The declaration order matters, because getTypeName
	 * uses the ordinal returned by indexOf as an index into R.array.task_types.
	 */
	public enum Type {
		// 货架
		GOODS_RACK(1111),
		GOODS_AUTODYNE(1118),
		// POP告示版
		GOODS_POP_GAMES(1119),

		GOODS_SHOOT_GAMES(1120),
		// 台架
		GOODS_PILE(1112),
		// 端架
		GOODS_DUANJIA(1114),
		// 橱窗
		GOODS_SHOPWINDOW(1115),
		// 海报
		GOODS_POSTER(1116),

		// 培训
		ANSWER_TRAIN(1005),
		// 考试
		ANSWER_MARKIT(1006),
		// 常识
		ANSWER_KNOWLEDGE(1211),
		// 健康
		ANSWER_HEALTH(1212),
		// 资讯
		ANSWER_INFORMATION(1213),
		// 销售
		ANSWER_SALES(1214),
		// 职业
		ANSWER_JOB(1215),
		// 有奖竞答
		ANSWER_COMPETITION(1217),

		// 直接分享
		SHARE_DIRECTLY(1007),
		// 转发分享
		SHARE_FORWARD(1008),

		TICKET(1009),
		TICKET_SIMPLE(1010),
		TICKET_COURSE(1311),
		TICKET_UNION(1312),
		TICKET_STOCK(1313), // 斩货
		TICKET_WARRANTY(1314); // 保修

		public int	value;

		private Type(int v) {
			value = v;
		}

		/**
		 * Linear scan over the codes, returning the matching constant's ordinal, not its code, or
		 * -1 when no constant has that code; for example, 1112 gives 2 (GOODS_PILE).
		 */
		public static int indexOf(int v) {

			for (Type k : Type.values()) {
				if (k.value == v) {
					return k.ordinal();
				}
			}
			return -1;
		}

	}

	public enum Category3 {
		// 课程类型
		COURSE_COLD_DISEASE(11011),
		COURSE_SKIN_DISEASE(11012),
		COURSE_CHRONIC_DISEASE(11013),
		COURSE_CHILDREN_DISEASE(11014),
		COURSE_GYNECOLOGICAL_DISEASE(11015),
		COURSE_FEATURES_DISEASE(11016),
		COURSE_DIGESTIVE_SYSTEM(11017);

		public int	value;

		private Category3(int v) {
			value = v;
		}

		/**
		 * Same scan as Type.indexOf: the ordinal for a matching code, or -1.
		 */
		public static int indexOf(int v) {

			for (Category3 k : Category3.values()) {
				if (k.value == v) {
					return k.ordinal();
				}
			}
			return -1;
		}

	}

	/**
	 * Values are the codes stored in categorylevel1_id; several helpers compare that field against
	 * them.
	 */
	public enum TaskKind {
		GOODS(1),
		ANSWER(2),
		SHARE(3),
		TICKET(11), // 小票
		COURSE(15),
		REG(4),
		RECOMMEND(5),
		WHEEL(7),
		BEGINNER(12),
		REWARD(14),
		LINK(6);

		public int	value;

		private TaskKind(int v) {
			value = v;
		}

		/**
		 * Returns the ordinal of the constant whose code is v, so 11 (TICKET) gives 3; gives -1
		 * for an unknown code.
		 */
		public static int indexOf(int v) {

			for (TaskKind k : TaskKind.values()) {
				if (k.value == v) {
					return k.ordinal();
				}
			}
			return -1;
		}

	}

	public enum TipType {
		MONEY(0), POINTS(1), COIN(2);

		public int	value;

		private TipType(int v) {
			value = v;
		}

		/**
		 * Returns the ordinal for a code, or -1; here each code equals its ordinal.
		 */
		public static int indexOf(int v) {

			for (TipType k : values()) {
				if (k.value == v) {
					return k.ordinal();
				}
			}

			return -1;
		}
	}

	/**
	 * The status field stores these ordinals directly, so inserting or reordering constants
	 * changes how stored codes are read, and breaks the ENDED and TOO_MANY_TASK comparisons in
	 * getStatusName.
	 */
	public enum Status {
		START, DOING, WAITING_AUDIT, PASS, NOT_PASS, ENDED, ROBBED,REMAIN_NOTHING,
		OVERTIME, TOO_MANY_TASK, BEGIN_COMPLAIN, END_COMPLAIN, CLOSE_COMPLAIN;

		/**
		 * Scans from the last constant down. Since ordinal i equals i, it returns v for any v from
		 * 0 to 12, and -1 otherwise, including for negative codes.
		 */
		public static int indexOf(int v) {
			int i = values().length;
			while (--i >= 0) {
				if (values()[i].ordinal() == v)
					return i;
			}
			return -1;
		}
	}

	public enum OrderType {
		NEWEST, HOTEST, MOSTMONEY, EASIEST, GREATEST
	}

	public enum ComplainStatus {
		/** 未投诉 */
		COMPLAIN,
		/** 投诉中 */
		COMPLAINING,
		/** 投诉成功 */
		COMPLAINING_SUCCESS,
		/** 投诉失败 */
		COMPLAINING_FAIL
	}

	/**
	 * listtag is compared with these ordinals: NONE 0, BOTH 1, LOOK 2, DETAIL 3.
	 */
	public enum ListTagStatus {
		NONE, BOTH, LOOK, DETAIL
	}

	/**
	 * The platform's review of a task a merchant published; the values are the Status ordinals that
	 * the same labels stand for in the merchant's auditing screens.
	 */
	public enum MerchantStatus {
		NO_AUDITED(Status.WAITING_AUDIT, R.string.status_no_audited), PASSED(Status.PASS, R.string.status_passed),
		NOT_PASSED(Status.NOT_PASS, R.string.status_no_passed);

		public int	value;
		private int	label;

		private MerchantStatus(Status s, int label) {
			// Stores the ordinal so it can be compared directly with the status field in
			// getMerchantStatusName.
			value = s.ordinal();
			this.label = label;
		}
	}

	public static final String	TAG						= Task.class.getSimpleName();

	// 任务id
	public int					task_id;
	/**
	 * The constructors fill src_container_id, not this field, and both getParams methods send
	 * src_container_id under the "container_id" key; this field is otherwise only parceled.
	 */
	public int					container_id;
	public int					src_container_id;

	private String				thumbUrl;
	// 参与人数
	public int					participants;
	// 剩余份数
	public int					remain;
	// 任务标题
	public String				name;
	// 任务类型主id
	public int					categorylevel1_id;
	// 任务类型次id
	public int					categorylevel2_id;

	// 任务类型次level3id
	public int					categorylevel3_id;
	// 赏金/税点
	public int					tip;
	// 积分
	public int					score;
	// 任务状态
	public int					status;

	/**
	 * Per-instance caches of the string-array resources, filled on the first call to getTypeName
	 * and getStatusName.
	 */
	private String[]			mTypeNames;
	private String[]			mStatusName;

	public int					examining;

	public TaskDetail			job;
	public int					islook;
	public int					done;
	public String				demomsg;

	/**
	 * Question key to chosen answer; it stays null until addAnswer is first called.
	 */
	public SparseArray<String>	submitAnswer;

	/** 问答类任务选项结果 */
	public int					pass;
	public int					unpass;

	public TaskShareDetail		share;

	/** 剩余时间 */
	public long					remainTime;
	/** 开始时间 */
	public int					starttime;
	public int					is_recommend;
	public long					createtime;
	public long					activetime;
	public long					livetime;
	public int					tiptype_id;
	public String				tiptype_icon_text;
	public int					tiptype_icon_id;
	public String				prompt;
	public File					photo;

	public boolean				expanded;
	public String				lab_area;
	public String				lab_shop;
	public String				lab_role;

	public int					append;
	/**
	 * Holds a ListTagStatus ordinal.
	 */
	public int					listtag;
	public int					isAgreeScore;
	public int					cost;
	public int					quantity;
	/** 店员完成的盒数 */
	public int					quantity_clerk;
	public int					look_count;
	/** arraybean 播放时长 */
	public int					video_length;

	/** arraybean 播放地址 */
	public Object				content;

	public int					logid;

	public int					complain_status;

	private String				tipTypeIconUrl;

	/**
	 * Built lazily by getName. After that it is not rebuilt when name is assigned directly (update
	 * clears it when the name changes), and highlight spans accumulate on this one instance.
	 */
	public SpannableString		spannedTitle;

	public int					video_count;

	public float				star;

	/**
	 * The container argument goes into src_container_id; container_id keeps its default of 0.
	 */
	public Task(int task_id, int categorylevel1_id, int container_id) {
		this.task_id = task_id;
		this.categorylevel1_id = categorylevel1_id;
		this.src_container_id = container_id;
	}

	/**
	 * Copies only the fields an Ad carries; Ad's lid becomes logid.
	 */
	public Task(Ad ad) {
		this.task_id = ad.task_id;
		this.categorylevel1_id = ad.categorylevel1_id;
		this.listtag = ad.listtag;
		this.name = ad.taskname;
		this.logid = ad.lid;
		this.categorylevel2_id = ad.categorylevel2_id;
		this.src_container_id = ad.container_id;
	}

	/**
	 * The enum arguments are stored as codes: the kind's value and the status's ordinal.
	 */
	public Task(int task_id, TaskKind categorylevel1_id, int participants, int remain, long remainTime, String name,
			int categorylevel2_id, int tip, Status status) {
		super();
		this.task_id = task_id;
		this.participants = participants;
		this.remain = remain;
		this.remainTime = remainTime;
		this.name = name;
		this.categorylevel1_id = categorylevel1_id.value;
		this.categorylevel2_id = categorylevel2_id;
		this.tip = tip;
		this.status = status.ordinal();
	}

	/**
	 * BOTH or LOOK give the onlookers label and DETAIL gives the ticket detail label; NONE or an
	 * unknown value gives an empty string.
	 */
	public String getListTagStatusName(Context context) {
		if (ListTagStatus.BOTH.ordinal() == listtag || ListTagStatus.LOOK.ordinal() == listtag) {
			return context.getString(R.string.pay_onlookers);
		} else if (ListTagStatus.DETAIL.ordinal() == listtag) {
			return context.getString(R.string.ticket_detail);
		}
		return "";
	}

	public SpannableString getName() {
		if (spannedTitle == null) {
			spannedTitle = new SpannableString(TextUtils.isEmpty(this.name) ? "" : this.name);
		}
		return spannedTitle;
	}

	/**
	 * Colors only the first occurrence of the given text in this.name. For example, "photo" inside
	 * "Shelf photo" gets a span from 6 to 11. Each call adds another span to the same cached
	 * title, and no span is added when the text is absent or the name is empty.
	 */
	public SpannableString ensureSpanTitle(String name, int color) {
		spannedTitle = getName();
		if (!TextUtils.isEmpty(this.name)) {
			int start = this.name.indexOf(name);
			if (start != -1) {
				spannedTitle.setSpan(new ForegroundColorSpan(color), start, start + name.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannedTitle;
	}

	public String getPassRate(Context context) {
		// The pass == 0 check avoids dividing when there are no passes; for example, pass 3 and
		// unpass 1 give 0.75, which Formatter then renders as a percent.
		return Formatter.get(context).formatPercent((pass == 0) ? 0 : (float) (pass) / (unpass + pass));
	}

	public boolean canAppendMerchantTask() {
		return append == 1;
	}

	/**
	 * A repeated key replaces the earlier answer.
	 */
	public void addAnswer(int key, String value) {
		if (submitAnswer == null) {
			submitAnswer = new SparseArray<String>();
		}
		submitAnswer.put(key, value);
	}

	/**
	 * Each answer becomes its own one-property object, so key 3 with "A" gives [{"3":"A"}]. It
	 * expects addAnswer to have run first.
	 */
	public JsonArray getAnswers() {
		JsonArray array = new JsonArray();
		for (int i = 0; i < submitAnswer.size(); i++) {
			JsonObject object = new JsonObject();
			object.addProperty(String.valueOf(submitAnswer.keyAt(i)), submitAnswer.valueAt(i));
			array.add(object);
		}
		return array;
	}

	public String getThumbUrl() {
		// Built from task_id only on first use, or whenever the cached value is empty.
		if (TextUtils.isEmpty(thumbUrl)) {
			thumbUrl = UrlBuilder.getTaskThumbUrl(task_id);
		}
		return thumbUrl;
	}

	public String getTipTypeIconUrl() {
		// Cached after the first call, so changing tiptype_icon_id afterwards does not change the
		// returned URL.
		if (TextUtils.isEmpty(tipTypeIconUrl)) {
			tipTypeIconUrl = UrlBuilder.URL_THUMB + "/tiptype_icon/" + tiptype_icon_id;
		}
		return tipTypeIconUrl;
	}

	public String getRemainTask() {
		// Formats with Chinese-locale grouping, for example 12345 as "12,345".
		return NumberFormat.getIntegerInstance(Locale.CHINA).format(remain);
	}

	public String getParticipants() {
		return getParticipants(participants);
	}

	/**
	 * Below 10000 the count is formatted as an integer, like 9876 as "9,876". From 10000 up it is
	 * divided by 10000 and shown with at most one fraction digit in the default locale, then
	 * suffixed: 15000 becomes "1.5" plus the suffix.
	 */
	public static String getParticipants(int participants) {
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMaximumFractionDigits(1);
		return participants < 10000 ? NumberFormat.getIntegerInstance(Locale.CHINA).format(participants) : f
				.format(participants / 10000f) + "万";
	}

	public String getTypeName(Context context) {
		if (mTypeNames == null) {
			mTypeNames = context.getResources().getStringArray(R.array.task_types);
		}
		// An unknown categorylevel2_id falls back to the generic "other" label instead of indexing
		// the array.
		int index = Type.indexOf(categorylevel2_id);
		return index != -1 ? mTypeNames[index] : context.getString(R.string.other);
	}

	public String getArea(Context context) {
		return TextUtils.isEmpty(lab_area) ? "" : context.getString(R.string.task_area, lab_area.trim());
	}

	public String getStatusName(Context context) {
		if (mStatusName == null) {
			mStatusName = context.getResources().getStringArray(R.array.task_status);
			// The overrides are written into the cached array, so the ANSWER check uses
			// categorylevel1_id as it stands on the first call; later changes to that field do not
			// rebuild the labels. Entries 1, 2 and 5 are replaced for every kind.
			if (categorylevel1_id == TaskKind.ANSWER.value) {
				mStatusName[0] = context.getString(R.string.answer_question);
			}
			mStatusName[1] = context.getString(R.string.task_continue);
			mStatusName[2] = context.getString(R.string.audit);
			mStatusName[5] = context.getString(R.string.ended);
		}

		// TOO_MANY_TASK (9) shows the START label, and every other code above ENDED (5) shows the
		// ENDED label. For example, ROBBED (6) maps to index 5, PASS (3) keeps index 3, and a
		// negative code gives an empty string.
		int index = Status.indexOf(status == Status.TOO_MANY_TASK.ordinal() ? Status.START.ordinal()
				: (status > Status.ENDED.ordinal()) ? Status.ENDED.ordinal() : status);

		return index != -1 ? mStatusName[index] : "";
	}
	
	public String getStatusNameReal(Context context) {
		int index = Status.indexOf(status);
		// Unlike getStatusName, this reloads the resource array on each call, applies no overrides
		// and does no mapping. It expects one array entry per Status constant, in declaration
		// order.
		return index != -1 ? context.getResources().getStringArray(R.array.task_status)[index] : "";
	}


	public boolean canDo() {
		return status == Status.START.ordinal() || status == Status.DOING.ordinal();
	}

	public boolean isActionEnabled() {
		// TOO_MANY_TASK still enables the action even though canDo rejects it.
		return canDo() || status == Status.TOO_MANY_TASK.ordinal();
	}

	public boolean isLook() {
		return islook == 1;
	}

	public boolean isTipTypeMoney() {
		return isTipTypeMoney(tip, score);
	}

	/**
	 * A positive tip means money, and so does a task with both tip and score at zero. A zero tip
	 * with a nonzero score means points: tip 0 and score 5 gives false.
	 */
	public static boolean isTipTypeMoney(int tip, long score) {
		return (tip > 0) || isTipScrect(tip,score);
	}

	public String getAward(Context context) {
		return getAward(context, isTipTypeMoney(), tip, score, false, tiptype_id, getScoreName(context));
	}

	public String getAward(Context context, boolean isClerk) {
		return getAward(context, isTipTypeMoney(), tip, score, isClerk, tiptype_id, getScoreName(context));
	}

	/** An amount of money, or of points under the plain points name. */
	public static String getAward(Context context, boolean isTipTypeMoney, long amount) {
		// The single amount is passed as both tip and score, so the masking check inside getPrice
		// compares the amount with itself; isClerk is false here, so the amount is never masked.
		return getAward(context, isTipTypeMoney, amount, amount, false, TipType.MONEY.value, context.getString(R.string.score));
	}

	public static String getAward(Context context, boolean isTipTypeMoney, long tip, long score, boolean isClerk,
			int tiptype_id, String scoreName) {
		// Money goes to getPrice with tip and tiptype_id. Points go to getScore, which already
		// appends the score name.
		return isTipTypeMoney ? getPrice(context, tip, score, isClerk, tiptype_id) : getScore(context, score, scoreName);
	}

	public String getScoreName(Context context) {
		// Resolved once through the application's ExpData for src_container_id. The cast requires
		// the context's application to be LHBApplication. An empty score_name leaves the cache
		// empty, so the lookup repeats on later calls.
		if(TextUtils.isEmpty(scoreName)) {
			ExpData expData = ((LHBApplication) context.getApplicationContext()).getExpData();
			BrandSwitchActivity.MenuItem item = expData.getBrandItem(context, src_container_id);
			this.scoreName = item.score_name;
		}
		return this.scoreName;
	}
	private String scoreName;

	public static String getPrice(Context context, long tip, long score) {
		return getPrice(context, tip, score, false, TipType.MONEY.value);
	}

	public static String getPrice(Context context, long tip, long score, boolean isClerk, int tiptype_id) {
		// Clerks see a masked amount when both tip and score are zero; otherwise the tip is
		// formatted for its tip type.
		return isClerk && isTipScrect(tip,score) ? "***" : Formatter.get(context).formatPrice(tip, tiptype_id);
	}

	public boolean isTipScrect() {
		return isTipScrect(tip, score);
	}

	private static boolean isTipScrect(long tip, long score) {
		return tip == 0 && score == 0;
	}

	public static String getScore(Context context, long score, String scoreName) {
		// Plain concatenation, for example 20 and the score name give "20" followed by the name.
		return String.valueOf(score) + scoreName;
	}

	public String getTipTypeName(Context context, boolean isAuth) {
		// Unauthenticated users of a TICKET task (1009) get the ticket reward manager label
		// instead of the reward or score label.
		if (categorylevel2_id == Type.TICKET.value && !isAuth) {
			return context.getString(R.string.ticket_reward_mananger);
		}
		return getTipTypeName(context);
	}

	public String getTipTypeName(Context context) {
		return context.getString(isTipTypeMoney() ? R.string.reward : R.string.score);
	}

	public String getAwardWithTipTypeName(Context context) {
		return getAwardWithTipTypeName(context, true, false);
	}

	public String getAwardWithTipTypeName(Context context, boolean isAuth, boolean isClerk) {
		// Only money awards get a prefix label, because the points form returned by getAward
		// already ends with the score name.
		return isTipTypeMoney() ? new StringBuilder(getTipTypeName(context, isAuth)).append(getAward(context, isClerk))
				.toString() : getAward(context, isClerk);
	}

	public boolean done() {
		return done == 1;
	}

	public boolean isSimpleTicket() {
		return categorylevel2_id == Type.TICKET_SIMPLE.value;
	}

	/** The label of a merchant's task: its review state while it has one, else its task status. */
	public String getMerchantStatusName(Context context) {
		// Only statuses 2, 3 and 4 have a review label; for example, status 3 gives the passed
		// label, while ENDED (5) falls through to the full status array.
		for (MerchantStatus s : MerchantStatus.values()) {
			if (s.value == status) {
				return context.getString(s.label);
			}
		}
		return getStatusNameReal(context);
	}

	public String getCreateTime() {
		// createtime holds seconds, like starttime.
		return StringUtils.SDF.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
	}

	public boolean isRecommend() {
		return is_recommend == 1;
	}

	public String getStartTime() {
		// starttime holds seconds and is converted to milliseconds before formatting.
		return StringUtils.SDF_DATE.format(new Date(TimeUnit.SECONDS.toMillis(starttime)));
	}

	public int getRegisterPart() {
		// Returns the ordinal of ExpData.RegisterPart.P1 for the GOODS, ANSWER, SHARE and TICKET
		// kinds, and of NONE for every other kind.
		return categorylevel1_id == TaskKind.GOODS.value || categorylevel1_id == TaskKind.ANSWER.value
				|| categorylevel1_id == TaskKind.SHARE.value || categorylevel1_id == TaskKind.TICKET.value ? ExpData.RegisterPart.P1.ordinal()
				: ExpData.RegisterPart.NONE.ordinal();
	}

	/**
	 * Copies server-refreshed fields into this instance and keeps identity and local state: ids,
	 * the photo, submitted answers, the cached title unless the name changed, and categorylevel
	 * fields other than what is listed here.
	 */
	public Task update(Task task) {
		// Compared before the assignment below, since afterwards the names would always match;
		// clearing the cache makes getName rebuild the title from the new name.
		if (!TextUtils.equals(this.name, task.name)) {
			this.spannedTitle = null;
		}
		this.name = task.name;
		this.remain = task.remain;
		this.participants = task.participants;
		this.remainTime = task.remainTime;
		this.status = task.status;
		this.livetime = task.livetime;
		this.job = task.job;
		this.share = task.share;
		this.tip = task.tip;
		this.score = task.score;
		this.activetime = task.activetime;
		this.tiptype_id = task.tiptype_id;
		this.prompt = task.prompt;
		this.lab_area = task.lab_area;
		this.lab_shop = task.lab_shop;
		this.lab_role = task.lab_role;
		// errCode and errMsg are inherited from Result, so a refresh also carries the server's
		// error state.
		this.errCode = task.errCode;
		this.errMsg = task.errMsg;
		this.done = task.done;
		this.demomsg = task.demomsg;
		this.logid = task.logid;
		this.video_length = task.video_length;
		this.content = task.content;
		this.star = task.star;
		return this;
	}

	public Task update(GoodsDetail g) {
		// The goods detail's tiptype field goes into tiptype_id.
		this.tip = g.tip;
		this.tiptype_id = g.tiptype;
		this.categorylevel2_id = g.categorylevel2_id;
		return this;
	}

	public MultipartRequestParams getParams(Context context, ExpData expData) throws IOException {
		MultipartRequestParams params = new MultipartRequestParams();
		// The shared ExpData parameters are added first, and the task's own keys follow.
		params.putAll(expData.getParams(context));

		params.put(EXTRA_TID, String.valueOf(task_id));
		params.put(EXTRA_CATEGORYLEVEL1_ID, String.valueOf(categorylevel1_id));
		params.put(EXTRA_CATEGORYLEVEL2_ID, String.valueOf(categorylevel2_id));
		params.put(EXTRA_CATEGORYLEVEL3_ID, String.valueOf(categorylevel3_id));
		params.put("name", name);
		params.put("participants", String.valueOf(participants));
		params.put(EXTRA_TIP, String.valueOf(tip));
		params.put("container_id", String.valueOf(src_container_id));
		// The media id is always sent as "0".
		params.put(EXTRA_MEDIA_ID, "0");
		// The current coordinates come from LocationHelper at call time, not from the task.
		LBS lbs = LocationHelper.get(context).getLBS();
		params.put("lat", String.valueOf(lbs.latitude));
		params.put("lng", String.valueOf(lbs.longitude));

		if (photo != null) {
			// The upload is named after the current time in milliseconds. The photo passes through
			// BitmapUtils.getBitmapInSample with 600 before it is attached as JPEG, and an
			// IOException from that call propagates to the caller.
			String fileName = System.currentTimeMillis() + ".jpg";
			params.put("photo", BitmapUtils.getBitmapInSample(photo, 600), fileName, "image/jpeg");
		}
		return params;
	}

	/**
	 * Writes into the caller's map and returns that same map, so existing entries with these keys
	 * are replaced.
	 */
	public Map<String, String> getParams(Map<String, String> params) {
		params.put(EXTRA_TID, String.valueOf(task_id));
		params.put(EXTRA_CATEGORYLEVEL1_ID, String.valueOf(categorylevel1_id));
		params.put(EXTRA_CATEGORYLEVEL2_ID, String.valueOf(categorylevel2_id));
		params.put(EXTRA_CATEGORYLEVEL3_ID, String.valueOf(categorylevel3_id));
		params.put(EXTRA_ISAGREESCORE, String.valueOf(isAgreeScore));
		params.put("container_id", String.valueOf(src_container_id));
		return params;
	}

	@Override
	public String toString() {
		return "Task [task_id=" + task_id + ", participants=" + participants + ", remain=" + remain + ", name=" + name
				+ ", thumbUrl=" + thumbUrl + ", categorylevel1_id=" + categorylevel1_id + ", categorylevel2_id="
				+ categorylevel2_id + ", tip=" + tip + ", status=" + status + ", mTypeNames=" + Arrays.toString(mTypeNames)
				+ ", mStatusName=" + Arrays.toString(mStatusName) + ", job=" + job + ", share=" + share + ", remainTime="
				+ remainTime + ", opTime=" + activetime + ", livetime=" + livetime + ", tiptype=" + tiptype_id
				+ ", prompt=" + prompt + ", lab_area=" + lab_area + ", lab_shop=" + lab_shop + ", lab_role=" + lab_role
				+ ", errMsg=" + errMsg + ", errCode=" + errCode + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any field added, removed or
	 * reordered on one side must be changed on the other, or every later read is shifted. Fields
	 * not listed here, such as submitAnswer, quantity_clerk and spannedTitle, come back at their
	 * defaults.
	 */
	public Task(Parcel in) {
		task_id = in.readInt();
		thumbUrl = in.readString();
		participants = in.readInt();
		remain = in.readInt();
		remainTime = in.readLong();
		name = in.readString();
		categorylevel2_id = in.readInt();
		categorylevel1_id = in.readInt();
		categorylevel3_id = in.readInt();
		tip = in.readInt();
		score = in.readInt();
		livetime = in.readLong();
		status = in.readInt();
		photo = (File) in.readSerializable();
		job = in.readParcelable(TaskDetail.class.getClassLoader());
		share = in.readParcelable(TaskShareDetail.class.getClassLoader());
		activetime = in.readLong();
		tiptype_id = in.readInt();
		prompt = in.readString();
		lab_area = in.readString();
		lab_shop = in.readString();
		lab_role = in.readString();
		done = in.readInt();
		demomsg = in.readString();
		examining = in.readInt();
		createtime = in.readLong();
		cost = in.readInt();
		quantity = in.readInt();
		pass = in.readInt();
		append = in.readInt();
		listtag = in.readInt();
		isAgreeScore = in.readInt();
		logid = in.readInt();
		video_length = in.readInt();
		// content is written with writeValue, so it must be a type Parcel can write as a value.
		content = in.readValue(Object.class.getClassLoader());
		star = in.readFloat();
		container_id = in.readInt();
		src_container_id = in.readInt();
	}

	/**
	 * Must stay in step with the Parcel constructor, field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(task_id);
		dest.writeString(thumbUrl);
		dest.writeInt(participants);
		dest.writeInt(remain);
		dest.writeLong(remainTime);
		dest.writeString(name);
		dest.writeInt(categorylevel2_id);
		dest.writeInt(categorylevel1_id);
		dest.writeInt(categorylevel3_id);
		dest.writeInt(tip);
		dest.writeInt(score);
		dest.writeLong(livetime);
		dest.writeInt(status);
		dest.writeSerializable(photo);
		dest.writeParcelable(job, flags);
		dest.writeParcelable(share, flags);
		dest.writeLong(activetime);
		dest.writeInt(tiptype_id);
		dest.writeString(prompt);
		dest.writeString(lab_area);
		dest.writeString(lab_shop);
		dest.writeString(lab_role);
		dest.writeInt(done);
		dest.writeString(demomsg);
		dest.writeInt(examining);
		dest.writeLong(createtime);
		dest.writeInt(cost);
		dest.writeInt(quantity);
		dest.writeInt(pass);
		dest.writeInt(append);
		dest.writeInt(listtag);
		dest.writeInt(isAgreeScore);
		dest.writeInt(logid);
		dest.writeInt(video_length);
		dest.writeValue(content);
		dest.writeFloat(star);
		dest.writeInt(container_id);
		dest.writeInt(src_container_id);
	}

	public static final Parcelable.Creator<Task>	CREATOR			= new Parcelable.Creator<Task>() {

																				@Override
																				public Task createFromParcel(
																						Parcel in) {
																					return new Task(in);
																				}

																				@Override
																				public Task[] newArray(int size) {
																					return new Task[size];
																				}
																			};

}
