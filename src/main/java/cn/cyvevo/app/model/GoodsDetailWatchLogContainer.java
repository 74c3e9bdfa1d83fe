/*
 * Holds a list of recent watch or attend records for a goods item, and each record builds and
 * caches its own display line.
 */
package cn.cyvevo.app.model;

import android.content.Context;
import android.text.TextUtils;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.TimeUtils;

import java.util.List;

public class GoodsDetailWatchLogContainer{

	public List<GoodsDetailWatchLog> list;
	public int maxlen;
	
	public enum Action{ATTEND, LOOK}
	
	public static class GoodsDetailWatchLog {
		public long createtime;
		public int user_id;
		public String user_name;
		
		private String detail;
		
		public String getDetail(Context context, String action){
			// The text is built once and cached, so later calls ignore their context and action.
			// An action of "attend" picks the attend string and any other value picks the look-on
			// one.
			if(TextUtils.isEmpty(detail)){
				detail = context.getString(R.string.goods_recently_detail, 
						TimeUtils.formatDateBefore(context, createtime),
						context.getString(action.equals(Action.ATTEND.name().toLowerCase()) ? R.string.attend : R.string.lookon));
			}
			return detail;
		}
	}
}
