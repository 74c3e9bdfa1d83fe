/*
 * Adds a Weex component that shows the HTML in its "value" attribute as text in a TextView.
 * initComponentHostView builds the view with LinkMovementMethod, so links in the parsed HTML react
 * to taps. setValue then converts the value with Html.fromHtml; a null or empty value clears the
 * text without being parsed.
 */
package cn.cyvevo.app.weex.components;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * The "richtext" component: shows its HTML value in a TextView with clickable links.
 */
@Component(lazyload = false)
public class RichText extends WXComponent<TextView> {

    public RichText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected TextView initComponentHostView(Context context) {
        TextView view = new TextView(context);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        getHostView().setText(TextUtils.isEmpty(value) ? "" : Html.fromHtml(value));
    }
}
