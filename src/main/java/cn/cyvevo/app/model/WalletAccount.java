package cn.cyvevo.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cyvevo.app.R;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * A withdrawal account, and the wallet balance replies that share this shape. Money is in cents.
 * Fields marked @Expose are the ones PrefUtil caches.
 */
public class WalletAccount extends Result implements Parcelable {

	public static final String TAG = WalletAccount.class.getSimpleName();

	/**
	 * The value is the server's accountkind_id; the order is that of R.array.wallet_account_kinds.
	 */
	public enum Kind {
		WECHAT(1), ALIPAY(2), BANK(3);

		public int value;

		private Kind(int v) {
			value = v;
		}

		/**
		 * Returns the ordinal, the position in R.array.wallet_account_kinds. e.g. 2 (ALIPAY) gives
		 * 1; an unknown id gives -1.
		 */
		public static int indexOf(int v) {
			for (Kind k : values()) {
				if (k.value == v) {
					return k.ordinal();
				}
			}
			return -1;
		}
	}

	@Expose
	public int account_id;
	@Expose
	public int accountkind_id;
	/** The account number, or the WeChat account name. */
	@Expose
	public String account;

	public int wallet_user;
	public int score_user;
	public long earn_month_money;
	public long earn_all_money;
	/** Days (in seconds) until a withdrawal arrives, or the date it arrives. */
	public long paytime;

	public WalletAccount() {
	}

	public String getKindName(Context context) {
		int index = Kind.indexOf(accountkind_id);
		return index == -1 ? "" : context.getResources().getStringArray(R.array.wallet_account_kinds)[index];
	}

	public String getAccNoWithDraw(Context context) {
		// An unknown kind gives an empty name, so the result is " " + account.
		return getKindName(context) + " " + account;
	}

	/**
	 * The server's message when it gives one, otherwise when the money arrives.
	 */
	public String getWithdrawMsg(Context context) {
		// errMsg comes from Result; an empty message counts as none.
		return !TextUtils.isEmpty(errMsg) ? errMsg : Bill.withdrawDate(context, paytime);
	}

	public Map<String, String> getParams(Context context, ExpData expData, int containerId) {
		// The ExpData map is added to in place, so it must be mutable. accountkind_id and account
		// replace any keys of the same name.
		Map<String, String> params = expData.getParams(context, containerId);
		params.put("accountkind_id", String.valueOf(accountkind_id));
		params.put("account", account);
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the @Expose fields are parcelled; balances and paytime come back as 0.
		dest.writeInt(account_id);
		dest.writeInt(accountkind_id);
		dest.writeString(account);
	}

	private WalletAccount(Parcel in) {
		account_id = in.readInt();
		accountkind_id = in.readInt();
		account = in.readString();
	}

	public static final Parcelable.Creator<WalletAccount> CREATOR = new Parcelable.Creator<WalletAccount>() {
		@Override
		public WalletAccount createFromParcel(Parcel in) {
			return new WalletAccount(in);
		}

		@Override
		public WalletAccount[] newArray(int size) {
			return new WalletAccount[size];
		}
	};
}
