// Stand-in for the Tencent QQ SDK (not served by any registry): a failed QQ call (never reported by this stand-in).
package com.tencent.tauth;

public class UiError {
}
