/*
 * Response model giving an image count and a list of text fragments, each with its own color
 * string.
 */
package cn.cyvevo.app.model;

import java.util.List;

public class ColorSummaryCfg extends Result {
	public static String TAG = ColorSummaryCfg.class.getSimpleName();
	public int imgcount;
	public List<Summary> desc;

	public static class Summary {
		public String text;
		public String color;

		@Override
		public String toString() {
			return "Summary [text=" + text + ", color=" + color + "]";
		}
	}
}
