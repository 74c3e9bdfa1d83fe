/*
 * Version-check response with a version code, description and result code, plus the request key
 * names and the Android platform value "1" sent with it.
 */
package cn.cyvevo.app.model;

public class Config extends Result {
	public static final String TAG = Config.class.getSimpleName();
	public static final String PLATFORM_ANDROID = "1";
	public static final String EXTRA_PLATFORM = "platform_id";
	public static final String EXTRA_VERSION = "version";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_CONTAINER = "container_id";
	public int vercode;
	public String description;
	public int code;

	@Override
	public String toString() {
		return "Config [vercode=" + vercode + ", description=" + description + ", code=" + code + ", errMsg="
				+ errMsg + ", errCode=" + errCode + "]";
	}

}
