// Stand-in for the WeChat SDK (not served by any registry): the shared message (a web page or an image, title, description, thumbnail).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
