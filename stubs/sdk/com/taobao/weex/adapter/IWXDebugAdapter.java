// Stand-in for the Weex SDK (not served by any registry; renders nothing): the debug adapter type; there is no JS debugger to connect.
package com.taobao.weex.adapter;

public interface IWXDebugAdapter {
}
