/*
 * Result that holds home-screen counts and cost and gives a formatted pass rate.
 */
package cn.cyvevo.app.model.merchant;

import android.content.Context;

import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.utils.Formatter;

public class HomeSummary extends Result {
	public String participants;
	public int pass;
	public int unpass;
	public long cost;

	/**
	 * The rate is pass divided by pass plus unpass, so 3 and 1 give 0.75. Zero passes return 0
	 * without dividing.
	 */
	public String getPassRate(Context context) {
		float rate = this.pass == 0 ? 0 : (float) this.pass
				/ (this.unpass + this.pass);
		return Formatter.get(context).formatPercent(rate);
	}

}
