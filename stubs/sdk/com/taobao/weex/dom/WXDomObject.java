// Stand-in for the Weex SDK (not served by any registry; renders nothing): a page node a component is made for.
package com.taobao.weex.dom;

public class WXDomObject {
}
