package cn.cyvevo.app.utils;

import android.util.Log;

/**
 * Logging facade. The tag is either a String or any object, whose class name is used then.
 */
public class MyLog {

	public static void d(Object tag, String msg) {
		// String.valueOf turns a null message into "null".
		Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void i(Object tag, String msg) {
		Log.i(tagOf(tag), String.valueOf(msg));
	}

	public static void e(String msg, Throwable t) {
		// Errors always use the fixed tag "LHB".
		Log.e("LHB", msg, t);
	}

	private static String tagOf(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag == null) {
			return "null";
		}
		// Anonymous classes have no simple name, so the binary name after the package is used.
		String name = tag.getClass().getName();
		// For example, "a.b.Outer$1" gives "Outer$1", and a top-level class gives its simple name.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
