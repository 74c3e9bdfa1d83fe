/*
 * Weex component whose host view type is FloatView. Its constructor subscribes the component to
 * its own instance's visibility events. Both visibility callbacks have empty bodies, so appearing
 * or disappearing triggers no action.
 */
package cn.cyvevo.app.weex.components;

import cn.cyvevo.app.service.FloatView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

@Component(lazyload = false)
public class ViewPagerView extends WXComponent<FloatView> implements WXSDKInstance.OnInstanceVisibleListener {

      private FloatView floatView;
      private WXSDKInstance mViewInstance;

      public ViewPagerView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        instance.addOnInstanceVisibleListener(this);
    }


    @Override
    public void onAppear() {

    }

    @Override
    public void onDisappear() {

    }
}
