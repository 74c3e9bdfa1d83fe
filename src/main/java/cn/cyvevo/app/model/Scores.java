/*
 * Holds a user's point totals (current, earned, consumed) and, for one history entry, a creation
 * time and name. Helpers format that time with a caller-supplied pattern and render the score as a
 * colored, signed string. ScoreType picks both the sign and the color. Only the three totals are
 * written to and read from the Parcel.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.cyvevo.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Scores extends Result implements Parcelable {

    public final static String TAG = Scores.class.getSimpleName();
    
    public int score;// 自己的积分
    public int score_get; // 挣积分
    public int score_consume;//消费积分

    public long createtime;
    public String name;

    public enum ScoreType{
        EARN,//赚积分
        CONSUME//消费积分
    }



    public Scores(int score, int get, int consume) {
        this.score = score;
        score_get = get;
        score_consume = consume;
    }

    public String getDate(SimpleDateFormat sdf) {
        // createtime is in seconds, so it is scaled to milliseconds first; for example, 5 becomes
        // 5000 before the caller's format is applied.
        return sdf.format(new Date(TimeUnit.SECONDS.toMillis(createtime)));
    }

    public SpannableString getScore(Context context, ScoreType type) {
        boolean isScoreEarned = type.equals(ScoreType.EARN);
        // The sign comes from type, not from score: score 30 gives "+30" with EARN and "-30" with
        // CONSUME.
        SpannableString result = new SpannableString((isScoreEarned ? "+" : "-") + score);
        // Earned points are red and consumed points use the light_green color resource. The span
        // runs from 0 to the full length, so it covers the sign as well.
        result.setSpan(new ForegroundColorSpan(isScoreEarned ? Color.RED : context
                        .getResources().getColor(R.color.light_green)), 0, result.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads back.
        dest.writeInt(this.score);
        dest.writeInt(this.score_get);
        dest.writeInt(this.score_consume);
    }

    private Scores(Parcel in) {
        this.score = in.readInt();
        this.score_get = in.readInt();
        this.score_consume = in.readInt();
    }

    public static final Parcelable.Creator<Scores> CREATOR = new Parcelable.Creator<Scores>() {
        public Scores createFromParcel(Parcel source) {
            return new Scores(source);
        }

        public Scores[] newArray(int size) {
            return new Scores[size];
        }
    };

    @Override
    public String toString() {
        return "Scores [score=" + score + ", score_get=" + score_get
                + ", score_consume=" + score_consume + ", errMsg=" + errMsg
                + ", errCode=" + errCode + "]";
    }
}
