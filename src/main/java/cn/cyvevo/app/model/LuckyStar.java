/*
 * Holds one ranked entry: a user's name, description, timestamp in seconds and score. It turns
 * these raw fields into display text: a month-day time, a localized points label, and a URL built
 * from user_id by UrlBuilder. It moves between Android components as a Parcelable, written and
 * read field by field in one fixed order.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

//排行榜
public class LuckyStar extends Result implements Parcelable {

    public final static String TAG = LuckyStar.class.getSimpleName();
    
    public String desc;
    public int user_id;
    public String name;
    public int time;
    public int rank_score;

    /**
     * user_id is not set here and stays 0 until assigned, so getHeadingUrl would then build its
     * URL from 0.
     */
    public LuckyStar(String desc, String name, int dateTime, int point){
        this.desc = desc;
        this.name = name;
        this.time = dateTime;
        this.rank_score = point;
    }

    /**
     * Shared by every instance; the pattern yields text like "03.07 14:05" in the device's default
     * locale.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
    public String getDateTime() {
        // time counts seconds since the epoch, so it is scaled to milliseconds for Date; 60
        // becomes 60000.
        return SDF.format(new Date(TimeUnit.SECONDS.toMillis(time)));
    }

    public String getPoint(Context context) {
        // rank_score fills the format argument of the checkin_points string resource.
        return context.getString(R.string.checkin_points, rank_score);
    }

    public String getHeadingUrl() {
        return UrlBuilder.getHeadingUrl(user_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below, because Parcel reads values back by
        // position, not by name.
        dest.writeInt(this.user_id);
        dest.writeString(this.desc);
        dest.writeString(this.name);
        dest.writeInt(this.time);
        dest.writeInt(this.rank_score);
    }

    private LuckyStar(Parcel in) {
        this.user_id = in.readInt();
        this.desc = in.readString();
        this.name = in.readString();
        this.time = in.readInt();
        this.rank_score = in.readInt();
    }

    public static final Parcelable.Creator<LuckyStar> CREATOR = new Parcelable.Creator<LuckyStar>() {
        public LuckyStar createFromParcel(Parcel source) {
            return new LuckyStar(source);
        }

        public LuckyStar[] newArray(int size) {
            return new LuckyStar[size];
        }
    };
}
