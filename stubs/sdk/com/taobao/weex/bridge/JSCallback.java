// Stand-in for the Weex SDK (not served by any registry; renders nothing): the answer a module sends back to the JS caller.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
