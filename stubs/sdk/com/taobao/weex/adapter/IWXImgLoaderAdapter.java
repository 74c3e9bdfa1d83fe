// Stand-in for the Weex SDK (not served by any registry; renders nothing): loads a page's image URL into an ImageView.
package com.taobao.weex.adapter;

import android.widget.ImageView;

public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view);
}
