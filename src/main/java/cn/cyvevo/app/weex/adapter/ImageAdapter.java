package cn.cyvevo.app.weex.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.cyvevo.app.api.UrlBuilder;

import com.squareup.picasso.Picasso;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Loads the images of Weex pages. A path without a host names an image shipped with the pages.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(String url, ImageView view) {
        // Without a view there is nothing to load into.
        if (view == null) {
            return;
        }
        // A reused view would otherwise keep its previous image.
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        String fullUrl = url;
        if (url.startsWith("//")) {
            fullUrl = "http:" + url;
        } else if (!url.startsWith("http")) {
            // The "http" prefix also covers "https". "a.png" and "/a.png" both become the images
            // base plus "/a.png".
            fullUrl = UrlBuilder.getWeexImagesUrl() + (url.startsWith("/") ? "" : "/") + url;
        }
        Picasso.with(view.getContext()).load(fullUrl).into(view);
    }
}
