/*
 * Result subtype that describes one wheel draw: which slot was hit, its prize kind code, the prize
 * name and the log id.
 */
package cn.cyvevo.app.model;

/**
 * 抽奖结果的设置
 * 
 * */
public class WheelPrize extends Result {
	public static final String TAG = WheelPrize.class.getSimpleName();
	
	public enum Kind {
		POINTS(1), MONEY(2), GOODS(3), NOTHING(4);
		public int value;

		Kind(int value) {
			this.value = value;
		}

		/**
		 * Scans from the last constant down and returns the position whose ordinal equals to, so 2
		 * gives 2 and 7 gives -1.
		 */
		public static int indexOf(int to) {
			int i = Kind.values().length;
			while (--i >= 0) {
				if (Kind.values()[i].ordinal() == to) {
					return i;
				}
			}
			return -1;
		}
	}
	public int award_index;
	public int kind; 
	public String name;
	public int log_id;
	@Override
	public String toString() {
		return "WheelPrize [award_index=" + award_index
				+ ", categorylevel1_id=" + kind + ", name=" + name
				+ ", errMsg=" + errMsg + ", errCode=" + errCode + "]";
	}
	
}
