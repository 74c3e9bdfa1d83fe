/*
 * Weex component that shows a RatingBar inflated from the small rating layout and starts it
 * read-only. The template sets the displayed rating through the rating prop and switches read-only
 * mode through the indicator prop.
 */
package cn.cyvevo.app.weex.components;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import cn.cyvevo.app.R;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

@Component(lazyload = false)
public class WeexSmallRatingBar extends WXComponent<RatingBar> {

    private boolean mIsIndicator;

    public WeexSmallRatingBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected RatingBar initComponentHostView(Context context) {
        RatingBar ratingBar = (RatingBar) View.inflate(context, R.layout.rating_small, null);
        // The bar starts as an indicator, so users cannot change the rating unless the indicator
        // prop later says otherwise.
        ratingBar.setIsIndicator(true);
        return ratingBar;
    }

    @WXComponentProp(name = "rating")
    public void setRating(float rating) {
        getHostView().setRating(rating);
    }
    @WXComponentProp(name = "indicator")
    public void isIndicator(int indicator) {
        // Only the value 1 makes the bar read-only; 0 or any other number lets the user edit it.
        getHostView().setIsIndicator(indicator == 1);
    }


}
