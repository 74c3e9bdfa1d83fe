/*
 * Result subtype that carries the term value of the lucky wheel returned by the server.
 */
package cn.cyvevo.app.model;

/**
 * 转盘配置
 * */
public class WheelConfig extends Result{
	public static final String TAG = WheelConfig.class.getSimpleName();

	public static final String EXTRA_WHEEL_TERM = "client_term";
	
	public int wheel_term;
}
