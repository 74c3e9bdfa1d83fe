/*
 * Carries the state of one tip on a task: the receiver, the task and task-log ids, the amount to
 * view (looktip), the payer ids in tipFrom, and the balance fields remain, wallet and looktip_sum.
 * Callers build it with the four-argument constructor, set looktip and tipFrom, then call
 * getLookTipParams for the request parameters. It is passed between Android components as a
 * Parcelable, with fields in one fixed order.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardInfo extends Result implements Parcelable {
    public static final String TAG = RewardInfo.class.getSimpleName();

    //获得的打赏
    public long remain;
    //钱包
    public long wallet;

    public int looktip_sum;

    public int looktip;

    public int tid;

    /**
     * uri is not written to the Parcel, so a copy rebuilt by CREATOR has it null.
     */
    public Uri uri;

    public int userTasklogId;

    public int toUserId;

    public String toUserName;

    /**
     * Sent as a JSON array in the tip_from parameter; the constructor starts it empty, so Gson
     * gives "[]" rather than "null".
     */
    public List<Integer> tipFrom;

    public static final String EXTRA_LOOKTIP = "looktip";

    public static final String EXTRA_TIP_FROM = "tip_from";
    /**
     * 接收者id
     */
    public static final String EXTRA_TO_USER_ID = "to_user_id";

    public static final String EXTRA_USERTASKLOG_ID = "usertasklog_id";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.remain);
        dest.writeLong(this.wallet);
        dest.writeInt(this.looktip);
        dest.writeInt(this.tid);
        dest.writeInt(this.userTasklogId);
        dest.writeInt(this.toUserId);
        // writeList stores each element with its type; the reader calls readArrayList at the same
        // position, between toUserId and looktip_sum, and the two must stay aligned.
        dest.writeList(this.tipFrom);
        dest.writeInt(this.looktip_sum);
        dest.writeString(this.toUserName);
    }

    private RewardInfo(Parcel in) {
        this.remain = in.readLong();
        this.wallet = in.readLong();
        this.looktip = in.readInt();
        this.tid = in.readInt();
        this.userTasklogId = in.readInt();
        this.toUserId = in.readInt();
        this.tipFrom = in.readArrayList(Integer.class.getClassLoader());
        this.looktip_sum = in.readInt();
        this.toUserName = in.readString();
    }

    public static final Parcelable.Creator<RewardInfo> CREATOR = new Parcelable.Creator<RewardInfo>() {
        public RewardInfo createFromParcel(Parcel source) {
            return new RewardInfo(source);
        }

        public RewardInfo[] newArray(int size) {
            return new RewardInfo[size];
        }
    };


    public RewardInfo(int tid, int userTasklogId,int toUserId,String toUserName) {
        this.tid = tid;
        this.tipFrom = new ArrayList<>();
        this.userTasklogId = userTasklogId;
        this.toUserId = toUserId;
        this.toUserName = toUserName;
    }

    //查看打赏接口的参数
    public Map<String, String> getLookTipParams(Context mContext, ExpData expData) {
        Map<String, String> params = new HashMap<>();
        // ExpData's parameters go in first, so the keys put below replace any same-named entries
        // it supplied.
        params.putAll(expData.getParams(mContext));
        // The task id goes out under task_id; for example, tid 12 and looktip 5 give task_id=12
        // and looktip=5.
        params.put("task_id", String.valueOf(tid));
        params.put(RewardInfo.EXTRA_LOOKTIP, String.valueOf(looktip));
        params.put(RewardInfo.EXTRA_USERTASKLOG_ID,String.valueOf(userTasklogId));
        params.put(RewardInfo.EXTRA_TO_USER_ID,String.valueOf(toUserId));
        params.put(RewardInfo.EXTRA_TIP_FROM,new Gson().toJson(tipFrom));
        return params;
    }

    public String getToUserName() {
        // Returns "" for both null and empty names, so callers can show it without a null check.
        return TextUtils.isEmpty(toUserName)?"":toUserName;
    }

    @Override
    public String toString() {
        return "RewardInfo{" +
                "remain=" + remain +
                ", wallet=" + wallet +
                ", looktip_sum=" + looktip_sum +
                ", looktip=" + looktip +
                ", task_id=" + tid +
                ", userTasklogId=" + userTasklogId +
                ", toUserId=" + toUserId +
                ", tipFrom=" + tipFrom +
                '}';
    }
}
