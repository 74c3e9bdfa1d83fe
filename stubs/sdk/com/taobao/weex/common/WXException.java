// Stand-in for the Weex SDK (not served by any registry; renders nothing): a failed registration.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
