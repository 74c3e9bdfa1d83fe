/*
 * Carries one goods task's quantity, tip, status, descriptions and timing as parsed from a server
 * result, and moves it between Android components as a Parcelable. Status is stored as a
 * Task.Status ordinal, which canDo and getStatusNameReal interpret.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.R;

public class GoodsDetail extends Result implements Parcelable{
	
	public static String TAG = GoodsDetail.class.getSimpleName();
	
	public int quantity;
	public int status;
	public int tip;
	public int tiptype;
	public String desc_spec;
	public String desc_factory;
	public int store_remain;
	public int livetime;
	public long createtime;
	public String name;
	public int categorylevel2_id;
	public String demomsg;
	
	/**
	 * True only for the START and DOING ordinals of Task.Status.
	 */
	public boolean canDo(){
		return status == Task.Status.START.ordinal() || status == Task.Status.DOING.ordinal();
	}
	
	/**
	 * Task.Status.indexOf returns -1 for an unknown status, which gives an empty string; otherwise
	 * the index selects an entry from R.array.task_status.
	 */
	public String getStatusNameReal(Context context){
		int index = Task.Status.indexOf(status);
		if(index == -1) return "";
		String[] taskStatus = context.getResources().getStringArray(R.array.task_status);
		return taskStatus[index];
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order differs from the declaration order, but it must match the private
	 * constructor's read order one for one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.store_remain);
		dest.writeInt(this.tip);
		dest.writeLong(this.createtime);
		dest.writeInt(this.livetime);
		dest.writeInt(this.status);
		dest.writeString(this.desc_factory);
		dest.writeString(this.desc_spec);
		dest.writeInt(this.quantity);
		dest.writeString(this.demomsg);
		dest.writeInt(this.tiptype);
		dest.writeInt(this.categorylevel2_id);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<GoodsDetail> CREATOR = new Parcelable.Creator<GoodsDetail>() {
	    public GoodsDetail createFromParcel(Parcel in) { return new GoodsDetail(in); }
	    public GoodsDetail[] newArray(int size) { return new GoodsDetail[size];}
	};
	
	private GoodsDetail(Parcel in) {
		this.store_remain = in.readInt();
		this.tip = in.readInt();
		this.createtime = in.readLong();
		this.livetime = in.readInt();
		this.status = in.readInt();
		this.desc_factory = in.readString();
		this.desc_spec = in.readString();
		this.quantity = in.readInt();
		this.demomsg = in.readString();
		this.tiptype = in.readInt();
		this.categorylevel2_id = in.readInt();
		this.name = in.readString();
	}
}
