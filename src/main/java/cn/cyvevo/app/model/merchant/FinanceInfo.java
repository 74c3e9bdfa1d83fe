/*
 * Parcelable Result that holds three long amounts (wallet, recharge total and consumption) so the
 * values can be passed between Android components.
 */
package cn.cyvevo.app.model.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cyvevo.app.model.Result;

public class FinanceInfo extends Result implements Parcelable {
	public static final String TAG = FinanceInfo.class.getSimpleName();
	public static final Parcelable.Creator<FinanceInfo> CREATOR = new Parcelable.Creator<FinanceInfo>() {

		@Override
		public FinanceInfo createFromParcel(Parcel source) {
			return new FinanceInfo(source);
		}

		@Override
		public FinanceInfo[] newArray(int size) {
			return new FinanceInfo[size];
		}
	};
	
	public long wallet;
	public long rechargesum;
	public long consume;
	
	/**
	 * Reads wallet, rechargesum and consume in the order writeToParcel writes them, so both sides
	 * must change together.
	 */
	private FinanceInfo(Parcel in) {
		wallet = in.readLong();
		rechargesum = in.readLong();
		consume = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(wallet);
		dest.writeLong(rechargesum);
		dest.writeLong(consume);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
}
