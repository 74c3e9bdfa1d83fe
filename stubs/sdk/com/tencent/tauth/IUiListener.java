// Stand-in for the Tencent QQ SDK (not served by any registry): the app's receiver of a QQ share's result.
package com.tencent.tauth;

public interface IUiListener {
    void onCancel();

    void onComplete(Object response);

    void onError(UiError error);
}
