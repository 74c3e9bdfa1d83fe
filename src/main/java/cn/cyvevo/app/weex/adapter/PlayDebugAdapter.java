package cn.cyvevo.app.weex.adapter;

import com.taobao.weex.adapter.IWXDebugAdapter;

/**
 * The debug adapter given to the Weex engine; the app connects no JS debugger.
 */
public class PlayDebugAdapter implements IWXDebugAdapter {
}
